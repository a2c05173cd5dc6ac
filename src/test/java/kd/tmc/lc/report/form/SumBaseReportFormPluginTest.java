/*
 * Tests the letter-credit and receipt summary report pages. It covers the required end date and
 * stat currency, the fields and columns a search produces, and drilling from a total count into a
 * detail tab. It also covers the querydetail button and the linked start and end date fields. The
 * static helpers searched, shownColumns and END_DATE are reused by the detail page tests, and
 * value and shownFilter decode the filter passed to a newly opened tab.
 */
package kd.tmc.lc.report.form;

import static kd.tmc.lc.report.TestData.basedata;
import static kd.tmc.lc.report.TestData.date;
import static kd.tmc.lc.report.TestData.open;
import static kd.tmc.lc.report.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.DateEdit;
import kd.bos.report.ReportList;
import kd.bos.report.ReportView;
import kd.bos.report.filter.ReportFilter;

class SumBaseReportFormPluginTest {

    /**
     * Query end date that searched fills in; drill-downs and detail pages are expected to carry it
     * unchanged.
     */
    static final Date END_DATE = date(LocalDate.of(2026, 6, 30));

    /**
     * Fills orgs 10 and 20, stat currency 1 and END_DATE, then searches, so the page has a query
     * parameter before any rows are set or clicked.
     */
    static ReportView searched(String formId) {
        ReportView page = open(formId);
        page.setValue("filter_org", new Object[]{10L, 20L});
        page.setValue("filter_statcurrency", basedata(1));
        page.setValue("filter_queryenddate", END_DATE);
        ((ReportFilter) page.getControl("reportfilterap")).search();
        return page;
    }

    /**
     * Gives each shown column as fieldKey:caption in display order, so a test checks both the key
     * and the caption it appears under.
     */
    static List<String> shownColumns(ReportView page) {
        return ((ReportList) page.getControl("reportlistap")).getShownColumns().stream()
                .map(column -> ((ReportColumn) column).getFieldKey() + ":" + column.getCaption())
                .collect(Collectors.toList());
    }

    /** 同名过滤项以后加的为准，详情页按顺序取值 */
    static Object value(FilterInfo filter, String propName) {
        Object value = null;
        // For example, items filter_org=[10] then filter_org=[20] leave [20], and a name that
        // never appears leaves null.
        for (FilterItemInfo item : filter.getFilterItems()) {
            value = item.getPropName().equals(propName) ? item.getValue() : value;
        }
        return value;
    }

    /**
     * Checks that the tab at the given index opened the expected form as a main new tab page, then
     * decodes its Base64 filter param, which holds a FilterInfo for drill-downs.
     */
    static FilterInfo shownFilter(ReportView page, int index, String formId) {
        FormShowParameter shown = page.getShownForms().get(index);
        assertEquals(formId, shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        return (FilterInfo) SerializationUtils.deSerializeFromBase64((String) shown.getCustomParams().get("filter"));
    }

    @Test
    void searchNeedsEndDateAndStatCurrency() {
        ReportView page = open("lc_sum_lettercredit");
        assertFalse(shownColumns(page).contains("calamount:折算金额"));
        ReportFilter filter = page.getControl("reportfilterap");
        // The first search fails on the end date; after the end date is set, the second fails on
        // the stat currency, and no query is stored.
        filter.search();
        page.setValue("filter_queryenddate", END_DATE);
        filter.search();
        assertEquals(Arrays.asList("查询截止日期不能为空", "请填写必录项：filter_statcurrency"), page.getTips());
        assertNull(page.getQueryParam());

        // The receipt summary searches with only the stat currency set, so the end date is not
        // required there.
        ReportView receipt = open("lc_sum_receipt");
        receipt.setValue("filter_statcurrency", basedata(1));
        ((ReportFilter) receipt.getControl("reportfilterap")).search();
        assertNotNull(receipt.getQueryParam());

        // A full search defaults the stat dimension to org and sends every shown column key in
        // fields.
        FilterInfo query = searched("lc_sum_lettercredit").getQueryParam().getFilter();
        assertEquals("org", query.getFilterItem("filter_statdim").getValue());
        assertEquals(new HashSet<>(Arrays.asList("orgtext", "org", "bank", "currency", "sumlevel", "totalnumber",
                "amount", "calamount")), query.getFilterItem("fields").getValue());
        assertEquals(Arrays.asList(10L, 20L), query.getFilterItem("filter_org").getValue());
        assertEquals(Arrays.asList("orgtext:组织", "bank:银行", "currency:币别", "sumlevel:汇总级次", "totalnumber:笔数",
                "amount:金额", "calamount:折算金额"), shownColumns(searched("lc_sum_lettercredit")));
    }

    @Test
    void totalNumberDrillsIntoTheDetail() {
        ReportView page = searched("lc_sum_lettercredit");
        ReportList list = page.getControl("reportlistap");
        // Row 1 is a sumlevel 0 line with org 10, bank 100 and currency 1; row 2 is a sumlevel 1
        // line with org 20 and bank 101 but no currency.
        list.setRows(Arrays.asList(row("sumlevel", 0, "org", basedata(10), "bank", basedata(100), "currency", basedata(1)),
                row("sumlevel", 1, "org", basedata(20), "bank", basedata(101))));
        // Drilling row 1 puts a single filter_org item holding that row's org, maps currency to
        // filter_bizcurrency and adds arrivaldate <= END_DATE.
        list.click("totalnumber", 1);
        FilterInfo filter = shownFilter(page, 0, "lc_detail_lettercredit");
        DynamicObjectCollection orgs = (DynamicObjectCollection) value(filter, "filter_org");
        assertEquals(10L, orgs.get(0).getDynamicObject("fbasedataid").getPkValue());
        assertEquals(1, filter.getFilterItems().stream().filter(item -> item.getPropName().equals("filter_org")).count());
        assertEquals(100L, ((DynamicObject) value(filter, "filter_bank")).getPkValue());
        assertEquals(1L, ((DynamicObject) value(filter, "filter_bizcurrency")).getPkValue());
        assertEquals(END_DATE, value(filter, "arrivaldate"));
        assertEquals("<=", filter.getFilterItem("arrivaldate").getCompareType());

        // On the sumlevel 1 row only the org is passed, so filter_bank stays empty.
        list.click("totalnumber", 2);
        filter = shownFilter(page, 1, "lc_detail_lettercredit");
        orgs = (DynamicObjectCollection) value(filter, "filter_org");
        assertEquals(20L, orgs.get(0).getDynamicObject("fbasedataid").getPkValue());
        assertNull(value(filter, "filter_bank"));

        // With stat dimension bank, the searched orgs go through as filter_org_id with no
        // filter_org item, and the row's bank 101 becomes filter_bank.
        page.setValue("filter_statdim", "bank");
        list.click("totalnumber", 2);
        filter = shownFilter(page, 2, "lc_detail_lettercredit");
        assertEquals(Arrays.asList(10L, 20L), value(filter, "filter_org_id"));
        assertNull(filter.getFilterItem("filter_org"));
        assertEquals(101L, ((DynamicObject) value(filter, "filter_bank")).getPkValue());

        // A sumlevel 2 receipt row passes only the searched orgs, and receipt drill-downs carry no
        // arrivaldate.
        ReportView receipt = searched("lc_sum_receipt");
        ReportList receiptList = receipt.getControl("reportlistap");
        receiptList.setRows(Arrays.asList(row("sumlevel", 2)));
        receiptList.click("totalnumber", 1);
        filter = shownFilter(receipt, 0, "lc_detail_receipt");
        assertEquals(Arrays.asList(10L, 20L), value(filter, "filter_org_id"));
        assertNull(filter.getFilterItem("arrivaldate"));
    }

    @Test
    void queryDetailShowsTheWholeQuery() {
        ReportView page = searched("lc_sum_lettercredit");
        ((Toolbar) page.getControl("toolbarap")).click("querydetail");
        FormShowParameter shown = page.getShownForms().get(0);
        assertEquals("lc_detail_lettercredit", shown.getFormId());
        assertEquals("true", shown.getCustomParams().get("queryDetail"));
        ReportQueryParam query = (ReportQueryParam) SerializationUtils.deSerializeFromBase64(
                (String) shown.getCustomParams().get("filter"));
        assertEquals(Arrays.asList(10L, 20L), value(query.getFilter(), "filter_org_id"));
        assertNull(query.getFilter().getFilterItem("filter_org"));
        assertEquals(END_DATE, value(query.getFilter(), "filter_queryenddate"));
    }

    @Test
    void dateFieldsKeepTheirRangeAndStatDimSearchesAgain() {
        ReportView page = searched("lc_sum_lettercredit");
        Date june = date(LocalDate.of(2026, 6, 1));
        Date july = date(LocalDate.of(2026, 7, 1));
        DateEdit startEdit = page.getControl("filter_bizdate_startdate");
        DateEdit endEdit = page.getControl("filter_bizdate_enddate");
        // Setting the end to June and then the start to July moves the end to July and makes July
        // the end picker's minimum; clearing the start resets that minimum to 100 years back.
        page.setValue("filter_bizdate_enddate", june);
        page.setValue("filter_bizdate_startdate", july);
        assertEquals(july, page.getValue("filter_bizdate_enddate"));
        assertEquals(july, endEdit.getMinDate());
        page.setValue("filter_bizdate_startdate", null);
        // Date.getYear counts from 1900, hence the added 1900.
        assertEquals(LocalDate.now().getYear() - 100, endEdit.getMinDate().getYear() + 1900);

        // The reverse order pulls the start back to June and caps its maximum there; clearing the
        // end puts the maximum 100 years ahead.
        page.setValue("filter_bizdate_startdate", july);
        page.setValue("filter_bizdate_enddate", june);
        assertEquals(june, page.getValue("filter_bizdate_startdate"));
        assertEquals(june, startEdit.getMaxDate());
        page.setValue("filter_bizdate_enddate", null);
        assertEquals(LocalDate.now().getYear() + 100, startEdit.getMaxDate().getYear() + 1900);

        // Changing the stat dimension searches again; the first column now shows banks, and org
        // gets a column of its own.
        page.setValue("filter_statdim", "bank");
        assertEquals("bank", page.getQueryParam().getFilter().getFilterItem("filter_statdim").getValue());
        assertEquals(Arrays.asList("orgtext:银行", "org:组织", "currency:币别", "sumlevel:汇总级次", "totalnumber:笔数",
                "amount:金额", "calamount:折算金额"), shownColumns(page));
    }
}
