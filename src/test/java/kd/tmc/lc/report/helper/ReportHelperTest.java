package kd.tmc.lc.report.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReportHelperTest {

    @Test
    void queryTextsFromTheFilter() {
        assertEquals("10000", ReportHelper.getUnit("TenThousand"));
        assertEquals("1000", ReportHelper.getUnit("Thousand"));
        assertEquals("1000000", ReportHelper.getUnit("Million"));
        assertEquals("100000000", ReportHelper.getUnit("Billion"));
        assertEquals("1", ReportHelper.getUnit("One"));

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("filter_statdim", "bank,currency");
        assertEquals("bank", ReportHelper.getGroupColums("bank,currency"));
        assertEquals(",bank.name as orgtext", ReportHelper.getFirstColumnText(paramMap));

        paramMap.put("fields", new LinkedHashSet<>(Arrays.asList("orgtext", "org", "creditno", "arrnum", "rateamount")));
        assertEquals("id,org,amount,creditno", DetailReportHelper.getSelectFields(paramMap, "id,org,amount"));
    }
}
