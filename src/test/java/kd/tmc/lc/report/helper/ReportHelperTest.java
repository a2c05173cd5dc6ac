/*
 * Tests ReportHelper's text builders and how getReportQueryInfo resolves the queried org root and
 * org ids. It covers the query way, an org view, the chosen orgs and the user's authorized bank
 * orgs, and the errors raised when the orgs cannot be resolved.
 */
package kd.tmc.lc.report.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.lc.report.TestData;

class ReportHelperTest {

    @Test
    void queryTextsFromTheFilter() {
        // Each unit key maps to its divisor as a decimal string.
        assertEquals("10000", ReportHelper.getUnit("TenThousand"));
        assertEquals("1000", ReportHelper.getUnit("Thousand"));
        assertEquals("1000000", ReportHelper.getUnit("Million"));
        assertEquals("100000000", ReportHelper.getUnit("Billion"));
        assertEquals("1", ReportHelper.getUnit("One"));

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("filter_statdim", "bank,currency");
        // Only the first entry of the comma list groups the rows, and its name also becomes the
        // first column, orgtext.
        assertEquals("bank", ReportHelper.getGroupColums("bank,currency"));
        assertEquals(",bank.name as orgtext", ReportHelper.getFirstColumnText(paramMap));

        paramMap.put("fields", new LinkedHashSet<>(Arrays.asList("orgtext", "org", "creditno", "arrnum", "rateamount")));
        // Of the requested fields only creditno is appended to the base list; org is not repeated,
        // and orgtext, arrnum and rateamount are not added.
        assertEquals("id,org,amount,creditno", DetailReportHelper.getSelectFields(paramMap, "id,org,amount"));
    }

    /**
     * Builds the three filter items that the query info reads; orgView becomes a row holding only
     * a number.
     */
    private static ReportQueryParam query(String queryWay, String orgView, List<Long> orgIds) {
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.getFilter().addFilterItem("filter_queryway", queryWay);
        queryParam.getFilter().addFilterItem("filter_orgview", TestData.row("number", orgView));
        queryParam.getFilter().addFilterItem("filter_org", orgIds);
        return queryParam;
    }

    /**
     * Renders the root id and the org ids as one string, for example 1 [1, 10, 20].
     */
    private static String orgs(ReportQueryParam queryParam) {
        ReportQueryInfo info = ReportHelper.getReportQueryInfo(queryParam, "lc", "perm");
        return info.getOrgRootId() + " " + info.getOrgIds();
    }

    @Test
    void queriedOrgsByOrgViewOrChoiceOrPermission() {
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setOrgId(5L);
        // View V01 has root 1 and orgs 1, 10 and 20, and user 7 is authorized for bank orgs 1 and
        // 10.
        OrgUnitServiceHelper.registerOrgView("V01", 1L, Arrays.asList(1L, 10L, 20L));
        TmcOrgDataHelper.setAuthorizedBankOrgId(7L, Arrays.asList(1L, 10L));
        // By org view, the root and orgs come from the view; by org, the root is the context org 5
        // and the ids are the chosen ones, or the authorized ones when none are chosen.
        assertEquals("1 [1, 10, 20]", orgs(query("orgview", "V01", null)));
        assertEquals("5 [20]", orgs(query("org", null, Arrays.asList(20L))));
        assertEquals("5 [1, 10]", orgs(query("org", null, null)));
    }

    @Test
    void queriedOrgsRefused() {
        RequestContext.get().setCurrUserId(8L);
        OrgUnitServiceHelper.registerOrgView("V02", 2L, new ArrayList<>());
        OrgUnitServiceHelper.registerOrgView("V03", 3L, Arrays.asList(3L));
        TmcOrgDataHelper.setAuthorizedBankOrgId(8L, Arrays.asList(2L));
        // An unknown view number and a view with no orgs raise these TmcBizException messages,
        // while V03 fails with a KDBizException.
        assertEquals("资金组织视图[V99]配置异常，请检查。",
                assertThrows(TmcBizException.class, () -> orgs(query("orgview", "V99", null))).getMessage());
        assertEquals("资金组织视图对应的组织为空。",
                assertThrows(TmcBizException.class, () -> orgs(query("orgview", "V02", null))).getMessage());
        assertThrows(KDBizException.class, () -> orgs(query("orgview", "V03", null)));
        // User 9 has no authorized bank orgs, so querying by org with none chosen is refused.
        RequestContext.get().setCurrUserId(9L);
        assertEquals("当前用户没有该报表查询权限的资金组织。",
                assertThrows(TmcBizException.class, () -> orgs(query("org", null, null))).getMessage());
    }
}
