package kd.tmc.lc.report.helper;

import static kd.tmc.lc.report.TestData.basedata;
import static kd.tmc.lc.report.TestData.date;
import static kd.tmc.lc.report.TestData.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;

class DetailReportHelperTest {

    private static final String[] FIELDS = {"id", "currency", "amount", "amountscaleupper", "tarcurrency", "rate"};

    private static Set<Long> letterIds(Map<String, Object> paramMap) {
        Set<Long> ids = new TreeSet<>();
        QFilter filter = DetailReportHelper.getFilter(paramMap);
        for (Row row : QueryServiceHelper.queryDataSet("test", "lc_lettercredit", "id", new QFilter[]{filter}, null)) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    private static Map<Long, Row> byId(DataSet dataSet) {
        Map<Long, Row> rows = new TreeMap<>();
        dataSet.forEach(row -> rows.put(row.getLong("id"), row));
        return rows;
    }

    private static void assertAmount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " <> " + actual);
    }

    private static DynamicObjectCollection rows(long... ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        Arrays.stream(ids).forEach(id -> rows.add(basedata(id)));
        return rows;
    }

    @Test
    void filterSelectsTheAuditedLettersOfTheChosenOrgs() throws Exception {
        sql("delete from lc_lettercredit",
                "insert into lc_lettercredit(id, billstatus, org, bizdate, validdate, bank, currency, isnationalcard, isforward, credittype) values "
                        + "(1, 'C', 10, current_date, current_date, 100, 1, '1', '0', 7),"
                        + "(2, 'C', 10, date '2000-01-01', current_date, 100, 1, '1', '0', 7),"
                        + "(3, 'C', 20, current_date, current_date, 100, 1, '1', '0', 7),"
                        + "(4, 'A', 10, current_date, current_date, 100, 1, '1', '0', 7),"
                        + "(5, 'C', 10, current_date, date '2000-01-01', 101, 2, '0', '1', 8)");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("filter_org", new ArrayList<>(Arrays.asList(10L)));
        assertEquals(new TreeSet<>(Arrays.asList(1L, 2L, 5L)), letterIds(paramMap));
        paramMap.put("filter_bizdate", "month");
        assertEquals(new TreeSet<>(Arrays.asList(1L, 5L)), letterIds(paramMap));

        paramMap.put("filter_vadate", "today");
        assertEquals(Collections.singleton(1L), letterIds(paramMap));
        paramMap.remove("filter_vadate");
        paramMap.put("filter_bank", basedata(101));
        assertEquals(Collections.singleton(5L), letterIds(paramMap));
        paramMap.remove("filter_bank");
        paramMap.put("filter_bizcurrency", basedata(1));
        assertEquals(Collections.singleton(1L), letterIds(paramMap));
        paramMap.remove("filter_bizcurrency");
        paramMap.put("filter_isnationalcard", "0");
        assertEquals(Collections.singleton(5L), letterIds(paramMap));
        paramMap.put("filter_isnationalcard", "");
        paramMap.put("filter_isforward", "0");
        assertEquals(Collections.singleton(1L), letterIds(paramMap));
        paramMap.remove("filter_isforward");
        paramMap.put("filter_credittype", basedata(8));
        assertEquals(Collections.singleton(5L), letterIds(paramMap));
        paramMap.remove("filter_credittype");
        paramMap.put("filter_credittypes", rows(7, 9));
        assertEquals(Collections.singleton(1L), letterIds(paramMap));

        // 指定信用证时只取这些信用证，不再按其他条件过滤
        paramMap.put("filter_lettercredit", rows(2, 3));
        assertEquals(Collections.singleton(2L), letterIds(paramMap));
    }

    @Test
    void arrivalFiguresUpToTheQueryEndDate() throws Exception {
        sql("delete from lc_lettercredit", "delete from lc_arrival", "delete from lc_arrival_entrys",
                "insert into lc_lettercredit(id, billstatus, org, currency, amount, amountscaleupper) values "
                        + "(1, 'C', 10, 1, 100, 10), (2, 'C', 10, 1, 200, 0), (3, 'C', 10, 1, 50, 0)",
                "insert into lc_arrival(id, lettercredit, arrivalstatus, arrivaldate, arrivalamount) values "
                        + "(11, 1, 'audit', date '2026-01-10', 30), (12, 1, 'audit', date '2026-03-01', 40),"
                        + "(13, 1, 'register', date '2026-01-05', 50), (14, 2, 'audit', date '2026-02-01', 60)",
                "insert into lc_arrival_entrys(id, arrpayamount, realpaydate) values "
                        + "(11, 20, date '2026-01-15'), (11, 5, date '2026-03-01'), (13, 9, date '2026-01-06')");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("reportType", "letterReport");
        paramMap.put("filter_queryenddate", date(LocalDate.of(2026, 2, 1)));
        DataSet letters = QueryServiceHelper.queryDataSet("test", "lc_lettercredit", "id,currency,amount,amountscaleupper",
                new QFilter[]{new QFilter("org", "=", 10L)}, null);

        Map<Long, Row> rows = byId(DetailReportHelper.getLetterCreditByRateUnit(letters, "lc_arrival", paramMap, FIELDS));
        Row first = rows.get(1L);
        assertEquals(1L, first.getLong("arrnum"));
        assertAmount("30", first.get("arramount"));
        assertAmount("20", first.get("arrpayamount"));
        assertAmount("80", first.get("notarramount"));
        assertAmount("90", first.get("letnotpayamount"));
        assertAmount("10", first.get("arrnotpayamount"));
        Row second = rows.get(2L);
        assertEquals(1L, second.getLong("arrnum"));
        assertAmount("0", second.get("arrpayamount"));
        assertAmount("140", second.get("notarramount"));
        assertAmount("200", second.get("letnotpayamount"));
        Row none = rows.get(3L);
        assertEquals(null, none.get("arrnum"));
        assertAmount("0", none.get("arramount"));
        assertAmount("50", none.get("notarramount"));
        assertEquals(0L, none.getLong("tarcurrency"));
        assertEquals(1L, none.getLong("rate"));
    }

    @Test
    void presentationFiguresOfReceivedLetters() throws Exception {
        sql("delete from lc_receipt", "delete from lc_present",
                "insert into lc_receipt(id, billstatus, org, currency, amount, amountscaleupper) values "
                        + "(1, 'C', 10, 1, 100, 10), (2, 'C', 10, 1, 200, 0)",
                "insert into lc_present(id, lettercredit, arrivalstatus, arrivalamount, doneamount, todoamount) values "
                        + "(21, 1, 'audit', 30, 20, 10), (22, 1, 'audit', 5, 5, 0), (23, 1, 'register', 50, 0, 50)");
        DataSet letters = QueryServiceHelper.queryDataSet("test", "lc_receipt", "id,currency,amount,amountscaleupper",
                new QFilter[]{new QFilter("org", "=", 10L)}, null);

        Map<Long, Row> rows = byId(DetailReportHelper.getLetterCreditByRateUnit(letters, "lc_present",
                Collections.singletonMap("reportType", "receiptReport"), FIELDS));
        Row first = rows.get(1L);
        assertEquals(2L, first.getLong("arrnum"));
        assertAmount("35", first.get("arramount"));
        assertAmount("25", first.get("arrpayamount"));
        assertAmount("10", first.get("arrnotpayamount"));
        assertAmount("85", first.get("letnotpayamount"));
        assertAmount("75", first.get("notarramount"));
        Row none = rows.get(2L);
        assertAmount("200", none.get("letnotpayamount"));
        assertAmount("200", none.get("notarramount"));
        assertEquals(0L, none.getLong("tarcurrency"));
    }

    private static String dateRange(String dateType, Map<String, Object> paramMap) {
        QFilter filter = new QFilter("id", ">", 0);
        ReportHelper.buildDateRangesFilter(filter, "filter_bizdate", dateType, "bizdate", paramMap);
        return filter.toString();
    }

    private static String range(LocalDateTime start, String cp, LocalDateTime end) {
        return "id > 0 and bizdate >= " + Date.from(start.atZone(ZoneId.systemDefault()).toInstant())
                + " and bizdate " + cp + " " + Date.from(end.atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void dateRangePresetsAndEmptyOrgList() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate month = today.withDayOfMonth(1);
        LocalDate year = today.withDayOfYear(1);
        Map<String, Object> paramMap = new HashMap<>();
        assertEquals(range(today.atStartOfDay(), "<=", today.atTime(LocalTime.MAX)), dateRange("today", paramMap));
        assertEquals(range(month.atStartOfDay(), "<=", month.plusMonths(1).minusDays(1).atTime(LocalTime.MAX)),
                dateRange("month", paramMap));
        assertEquals(range(year.atStartOfDay(), "<=", year.plusYears(1).minusDays(1).atTime(LocalTime.MAX)),
                dateRange("year", paramMap));
        assertEquals(range(month.minusMonths(1).atStartOfDay(), "<", month.atStartOfDay()), dateRange("last_month", paramMap));
        assertEquals(range(year.minusYears(1).atStartOfDay(), "<=", year.minusDays(1).atTime(LocalTime.MAX)),
                dateRange("last_year", paramMap));
        paramMap.put("filter_bizdate_enddate", date(today));
        assertEquals("id > 0 and bizdate <= " + date(today), dateRange("defined", paramMap));
        assertEquals("id > 0", dateRange("", paramMap));

        sql("delete from lc_lettercredit", "insert into lc_lettercredit(id, billstatus, org) values (1, 'C', 10)");
        paramMap.put("filter_org", new ArrayList<Long>());
        assertEquals(Collections.emptySet(), letterIds(paramMap));
    }

    @Test
    void exchangeRatesToTheStatCurrency() throws Exception {
        sql("delete from lc_lettercredit",
                "insert into lc_lettercredit(id, currency) values (1, 1), (2, 2), (3, 3), (4, 2)");
        TmcBusinessBaseHelper.setExChangeRate(2L, 1L, new BigDecimal("7.1"));
        DataSet letters = QueryServiceHelper.queryDataSet("test", "lc_lettercredit", "id,currency", new QFilter[0], null);
        Map<String, Object> map = new HashMap<>();
        map.put("orgid", 10L);
        map.put("filter_queryway", "org");

        Map<Long, Row> rates = new TreeMap<>();
        ReportHelper.getExchgRateDataSet(letters, basedata(1), map).forEach(row -> rates.put(row.getLong("currency"), row));
        assertEquals(new TreeSet<>(Arrays.asList(1L, 2L)), rates.keySet());
        assertAmount("1", rates.get(1L).get("rate"));
        assertAmount("7.1", rates.get(2L).get("rate"));
        assertEquals(1L, rates.get(2L).getLong("tarcurrency"));
    }
}
