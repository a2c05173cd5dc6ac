/*
 * Tests the letter queries against rows written to H2 with sql. It covers which letters
 * DetailReportHelper.getFilter selects and the arrival and presentation figures
 * getLetterCreditByRateUnit computes per letter. It also covers exchange rates to the stat
 * currency and the date-range presets of ReportHelper.buildDateRangesFilter. Each letter's figures
 * are flattened into one text line ordered by id, so every expectation reads as a row of numbers.
 */
package kd.tmc.lc.report.helper;

import static kd.tmc.lc.report.TestData.basedata;
import static kd.tmc.lc.report.TestData.date;
import static kd.tmc.lc.report.TestData.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;

class DetailReportHelperTest {

    /**
     * Field list passed as the last argument of getLetterCreditByRateUnit.
     */
    private static final String[] FIELDS = {"id", "currency", "amount", "amountscaleupper", "tarcurrency", "rate"};

    /**
     * Runs the built filter over lc_lettercredit ordered by id, so expected ids are listed in
     * ascending order; passing none asserts that nothing matches.
     */
    private static void assertLetters(Map<String, Object> paramMap, Long... ids) {
        QFilter filter = DetailReportHelper.getFilter(paramMap);
        List<Long> found = new ArrayList<>();
        QueryServiceHelper.queryDataSet("test", "lc_lettercredit", "id", new QFilter[]{filter}, "id")
                .forEach(row -> found.add(row.getLong("id")));
        assertEquals(Arrays.asList(ids), found);
    }

    /** 每行：到单笔数 到单金额 到单已付 未到单 信用证未付 到单未付 币别 汇率 */
    private static void assertFigures(DataSet dataSet, String... rows) {
        // Keying by id in a TreeMap makes the line order follow the ids, whatever order the data
        // set yields.
        Map<Long, String> figures = new TreeMap<>();
        for (Row row : dataSet) {
            StringBuilder text = new StringBuilder().append(row.get("arrnum"));
            for (String field : new String[]{"arramount", "arrpayamount", "notarramount", "letnotpayamount", "arrnotpayamount"}) {
                BigDecimal amount = (BigDecimal) row.get(field);
                // stripTrailingZeros makes the text independent of scale, so 30.00 reads 30, and a
                // null amount prints as null.
                text.append(' ').append(amount == null ? null : amount.stripTrailingZeros().toPlainString());
            }
            figures.put(row.getLong("id"), text.append(' ').append(row.get("tarcurrency")).append(' ').append(row.get("rate")).toString());
        }
        assertEquals(Arrays.asList(rows), new ArrayList<>(figures.values()));
    }

    /**
     * Builds a multi-basedata collection with one basedata row per id.
     */
    private static DynamicObjectCollection ids(long... ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        Arrays.stream(ids).forEach(id -> rows.add(basedata(id)));
        return rows;
    }

    @Test
    void filterSelectsTheAuditedLettersOfTheChosenOrgs() throws Exception {
        // Letter 2 is dated 2000, letter 3 belongs to org 20, letter 4 has billstatus A, and
        // letter 5 differs in bank, currency, card flag, forward flag and credit type.
        sql("delete from lc_lettercredit",
                "insert into lc_lettercredit(id, billstatus, org, bizdate, validdate, bank, currency, isnationalcard, isforward, credittype) values "
                        + "(1, 'C', 10, current_date, current_date, 100, 1, '1', '0', 7), (2, 'C', 10, date '2000-01-01', null, 100, 1, '1', '0', 7),"
                        + "(3, 'C', 20, current_date, null, 100, 1, '1', '0', 7), (4, 'A', 10, current_date, null, 100, 1, '1', '0', 7),"
                        + "(5, 'C', 10, current_date, date '2000-01-01', 101, 2, '0', '1', 8)");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("filter_org", new ArrayList<>(Arrays.asList(10L)));
        // Org 10 gives 1, 2 and 5, with 3 in another org and 4 in status A.
        assertLetters(paramMap, 1L, 2L, 5L);
        // month on bizdate drops letter 2, dated 2000, and today on validity then keeps only
        // letter 1, valid today.
        paramMap.put("filter_bizdate", "month");
        assertLetters(paramMap, 1L, 5L);
        paramMap.put("filter_vadate", "today");
        assertLetters(paramMap, 1L);
        // With validity cleared, bank 101, currency 2, isnationalcard 0, isforward 1 and credit
        // type 8 each match letter 5 alone.
        paramMap.put("filter_vadate", "");
        paramMap.put("filter_bank", basedata(101));
        paramMap.put("filter_bizcurrency", basedata(2));
        paramMap.put("filter_isnationalcard", "0");
        paramMap.put("filter_isforward", "1");
        paramMap.put("filter_credittype", basedata(8));
        assertLetters(paramMap, 5L);
        // Adding filter_credittypes with only type 7 alongside type 8 leaves no letter.
        paramMap.put("filter_credittypes", ids(7));
        assertLetters(paramMap);
        // 指定信用证时只取这些信用证，不再按其他条件过滤
        paramMap.put("filter_lettercredit", ids(2, 3));
        // Of letters 2 and 3 only 2, in org 10, comes back; with an empty org list nothing
        // matches.
        assertLetters(paramMap, 2L);
        paramMap.put("filter_org", new ArrayList<Long>());
        assertLetters(paramMap);
    }

    @Test
    void arrivalFiguresUpToTheQueryEndDate() throws Exception {
        sql("delete from lc_lettercredit", "delete from lc_arrival", "delete from lc_arrival_entrys",
                "insert into lc_lettercredit(id, org, amount, amountscaleupper) values (1, 10, 100, 10), (2, 10, 200, 0), (3, 10, 50, 0)",
                "insert into lc_arrival(id, lettercredit, arrivalstatus, arrivaldate, arrivalamount) values (11, 1, 'audit', date '2026-01-10', 30),"
                        + "(12, 1, 'audit', date '2026-03-01', 40), (13, 1, 'register', date '2026-01-05', 50), (14, 2, 'audit', date '2026-02-01', 60)",
                "insert into lc_arrival_entrys(id, arrpayamount, realpaydate) values "
                        + "(11, 20, date '2026-01-15'), (11, 5, date '2026-03-01'), (13, 9, date '2026-01-06')");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("reportType", "letterReport");
        paramMap.put("filter_queryenddate", date(LocalDate.of(2026, 2, 1)));
        DataSet letters = QueryServiceHelper.queryDataSet("test", "lc_lettercredit", "id,currency,amount,amountscaleupper",
                new QFilter[]{new QFilter("org", "=", 10L)}, null);
        // Up to 2026-02-01, letter 1 has only arrival 11 (30, paid 20). Amount 100 plus a 10%
        // upper scale gives 110, so not arrived is 80, letter unpaid is 90 and arrived unpaid is
        // 10. Letter 2 counts arrival 14 on the end date itself; letter 3 has no arrivals, so
        // arrnum is null and the amounts are 0.
        assertFigures(DetailReportHelper.getLetterCreditByRateUnit(letters, "lc_arrival", paramMap, FIELDS),
                "1 30 20 80 90 10 0 1", "1 60 0 140 200 60 0 1", "null 0 0 50 50 0 0 1");
    }

    @Test
    void presentationFiguresOfReceivedLetters() throws Exception {
        sql("delete from lc_receipt", "delete from lc_present",
                "insert into lc_receipt(id, org, amount, amountscaleupper) values (1, 10, 100, 10), (2, 10, 200, 0)",
                "insert into lc_present(id, lettercredit, arrivalstatus, arrivalamount, doneamount, todoamount) values "
                        + "(21, 1, 'audit', 30, 20, 10), (22, 1, 'audit', 5, 5, 0), (23, 1, 'register', 50, 0, 50)");
        DataSet letters = QueryServiceHelper.queryDataSet("test", "lc_receipt", "id,currency,amount,amountscaleupper",
                new QFilter[]{new QFilter("org", "=", 10L)}, null);
        // Letter 1 counts presentations 21 and 22 but not the registered 23: arrived 35, paid
        // 20+5=25, 110-35=75 not arrived, 110-25=85 letter unpaid, 10 arrived unpaid. Letter 2,
        // with none, gets null arrival figures and its full 200.
        assertFigures(DetailReportHelper.getLetterCreditByRateUnit(letters, "lc_present",
                Collections.singletonMap("reportType", "receiptReport"), FIELDS),
                "2 35 25 75 85 10 0 1", "null null null 200 200 null 0 1");
    }

    @Test
    void exchangeRatesToTheStatCurrency() throws Exception {
        sql("delete from lc_lettercredit", "insert into lc_lettercredit(id, currency) values (1, 1), (2, 2), (3, 3), (4, 2)");
        // Registers 7.1 from currency 2 to 1; currency 1 converts to itself at 1, and currency 3,
        // with no rate, yields no row.
        TmcBusinessBaseHelper.setExChangeRate(2L, 1L, new BigDecimal("7.1"));
        DataSet letters = QueryServiceHelper.queryDataSet("test", "lc_lettercredit", "id,currency", new QFilter[0], null);
        Map<String, Object> map = new HashMap<>();
        map.put("orgid", 10L);
        Map<Long, String> rates = new TreeMap<>();
        ReportHelper.getExchgRateDataSet(letters, basedata(1), map)
                .forEach(row -> rates.put(row.getLong("currency"), row.get("tarcurrency") + " " + row.get("rate")));
        assertEquals("{1=1 1.0000000000, 2=1 7.1000000000}", rates.toString());
    }

    /**
     * Each preset starts inclusively on its first day; last_month ends with < the first of this
     * month, and the others end with <= the last instant before their end day.
     */
    @Test
    void dateRangePresets() {
        LocalDate today = LocalDate.now();
        LocalDate month = today.withDayOfMonth(1);
        LocalDate year = today.withDayOfYear(1);
        Map<String, Object> paramMap = new HashMap<>();
        assertRange("today", paramMap, today, "<=", today.plusDays(1));
        assertRange("month", paramMap, month, "<=", month.plusMonths(1));
        assertRange("year", paramMap, year, "<=", year.plusYears(1));
        assertRange("last_month", paramMap, month.minusMonths(1), "<", month);
        assertRange("last_year", paramMap, year.minusYears(1), "<=", year);
        // defined reads filter_bizdate_startdate and, with no end date in the map, adds no upper
        // bound.
        paramMap.put("filter_bizdate_startdate", date(month));
        assertRange("defined", paramMap, month, null, null);
    }

    /** 区间 [start, end)：cp 为 "<" 时上界是 end 零点，为 "<=" 时是 end 前一天的最后一刻，为 null 时没有上界 */
    private static void assertRange(String dateType, Map<String, Object> paramMap, LocalDate start, String cp, LocalDate end) {
        // The seed condition shows that the date terms are appended to the filter with and.
        QFilter filter = new QFilter("id", ">", 0);
        ReportHelper.buildDateRangesFilter(filter, "filter_bizdate", dateType, "bizdate", paramMap);
        // For <= the bound is LocalTime.MAX on the day before end; for month that is the last
        // instant of the month's final day.
        String upper = cp == null ? "" : " and bizdate " + cp + " " + ("<".equals(cp) ? date(end)
                : Date.from(end.minusDays(1).atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant()));
        assertEquals("id > 0 and bizdate >= " + date(start) + upper, filter.toString());
    }
}
