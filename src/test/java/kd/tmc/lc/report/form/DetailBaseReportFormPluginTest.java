/*
 * Tests the letter-credit detail and receipt detail report pages through ReportView. It covers
 * opening a detail page from the summary, the checks made on search, and column and row
 * formatting. It also covers the letter picker, how choosing letters or orgs resets other filters,
 * and the hyperlinks to a letter and its arrival or presentation bills. Pages are prepared with
 * searched from the summary test, which fills orgs 10 and 20, stat currency 1 and END_DATE before
 * searching.
 */
package kd.tmc.lc.report.form;

import static kd.tmc.lc.report.TestData.basedata;
import static kd.tmc.lc.report.TestData.date;
import static kd.tmc.lc.report.TestData.open;
import static kd.tmc.lc.report.TestData.row;
import static kd.tmc.lc.report.TestData.sql;
import static kd.tmc.lc.report.form.SumBaseReportFormPluginTest.END_DATE;
import static kd.tmc.lc.report.form.SumBaseReportFormPluginTest.searched;
import static kd.tmc.lc.report.form.SumBaseReportFormPluginTest.shownColumns;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportView;
import kd.bos.report.filter.ReportFilter;

class DetailBaseReportFormPluginTest {

    /**
     * Reads a multi-basedata value by taking the primary key of each row's fbasedataid object, in
     * collection order; the argument must be a DynamicObjectCollection.
     */
    private static List<Object> ids(Object collection) {
        List<Object> ids = new ArrayList<>();
        ((DynamicObjectCollection) collection).forEach(row -> ids.add(row.getDynamicObject("fbasedataid").getPkValue()));
        return ids;
    }

    /**
     * Searches first so the page already has a query, then replaces the list rows; later clicks
     * and getFormatValue address these rows from 1, so index 1 is the first argument.
     */
    private static ReportView withRows(String formId, DynamicObject... rows) {
        ReportView page = searched(formId);
        ((ReportList) page.getControl("reportlistap")).setRows(Arrays.asList(rows));
        return page;
    }

    @Test
    void openedFromTheSummarySearchesAtOnce() {
        ReportView sum = searched("lc_sum_lettercredit");
        ReportList sumList = sum.getControl("reportlistap");
        sumList.setRows(Arrays.asList(row("sumlevel", 2)));
        // A total-count click on a sumlevel 2 row opens one detail tab and the querydetail button
        // opens a second; the loop checks that both carry orgs 10 and 20 and the end date.
        sumList.click("totalnumber", 1);
        ((Toolbar) sum.getControl("toolbarap")).click("querydetail");
        for (int i = 0; i < 2; i++) {
            ReportView detail = ReportView.open(sum.getShownForms().get(i));
            assertEquals(Arrays.asList(10L, 20L), ids(detail.getValue("filter_org")));
            assertEquals(Arrays.asList(10L, 20L), detail.getQueryParam().getFilter().getFilterItem("filter_org").getValue());
            assertEquals(END_DATE, detail.getValue("filter_queryenddate"));
        }

        // A detail page opened with queryDetail=true and a Base64 ReportQueryParam takes its
        // filter from it and searches at once, so the missing stat currency shows up as a tip
        // immediately.
        ReportQueryParam query = new ReportQueryParam();
        query.getFilter().addFilterItem("filter_lettercredit", new DynamicObjectCollection());
        ((DynamicObjectCollection) query.getFilter().getFilterItem("filter_lettercredit").getValue()).add(basedata(1));
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("lc_detail_receipt");
        parameter.setCustomParam("queryDetail", "true");
        parameter.setCustomParam("filter", SerializationUtils.serializeToBase64(query));
        ReportView detail = ReportView.open(parameter);
        assertEquals(Collections.singletonList(1L), ids(detail.getValue("filter_lettercredit")));
        assertEquals(Collections.singletonList("请填写必录项：filter_statcurrency"), detail.getTips());

        // Opened on its own, the detail page gets no org and runs no search, so there are no tips.
        ReportView own = open("lc_detail_lettercredit");
        assertNull(own.getValue("filter_org"));
        assertTrue(own.getTips().isEmpty());
    }

    @Test
    void searchAndColumns() {
        ReportView page = open("lc_detail_lettercredit");
        assertFalse(shownColumns(page).contains("rateamount:折算金额"));
        ReportFilter filter = page.getControl("reportfilterap");
        // On search, the letter detail checks the query end date and the receipt detail checks the
        // stat currency; each reports its own tip.
        filter.search();
        ReportView receipt = open("lc_detail_receipt");
        ((ReportFilter) receipt.getControl("reportfilterap")).search();
        assertEquals(Collections.singletonList("查询截止日期不能为空"), page.getTips());
        assertEquals(Collections.singletonList("请填写必录项：filter_statcurrency"), receipt.getTips());

        // Row 1 is sumlevel 0 and row 2 is sumlevel 1; on row 2 only amount formats as an empty
        // string, while rateamount 700 and creditno LC1 still show.
        page = withRows("lc_detail_lettercredit", row("sumlevel", 0, "amount", 100, "rateamount", 700, "creditno", "LC1"),
                row("sumlevel", 1, "amount", 100, "rateamount", 700, "creditno", "LC1"));
        // The search defaults the stat dimension to org and fills the fields item with the columns
        // to load.
        assertEquals("org", page.getQueryParam().getFilter().getFilterItem("filter_statdim").getValue());
        assertTrue(((Iterable<?>) page.getQueryParam().getFilter().getFilterItem("fields").getValue()).iterator().hasNext());
        ReportList list = page.getControl("reportlistap");
        assertEquals(Arrays.asList(100, 700, "LC1", "", 700, "LC1"), Arrays.asList(list.getFormatValue(1, "amount"),
                list.getFormatValue(1, "rateamount"), list.getFormatValue(1, "creditno"), list.getFormatValue(2, "amount"),
                list.getFormatValue(2, "rateamount"), list.getFormatValue(2, "creditno")));
        // Switching to currency captions the first column, orgtext, as 币别, hides the separate
        // currency column and shows rateamount.
        page.setValue("filter_statdim", "currency");
        assertEquals("orgtext:币别", shownColumns(page).get(0));
        assertFalse(shownColumns(page).contains("currency:币别"));
        assertTrue(shownColumns(page).contains("rateamount:折算金额"));
    }

    @Test
    void letterPickerListsTheChosenOrgsLetters() {
        // Clicking the letter picker before any org is chosen shows a tip instead of a list: 受益人
        // on the receipt page, 开证人 on the letter page.
        ReportView receipt = open("lc_detail_receipt");
        ((BasedataEdit) receipt.getControl("filter_lettercredit")).click();
        assertEquals(Collections.singletonList("请先选择受益人"), receipt.getTips());
        assertTrue(receipt.getShownForms().isEmpty());

        ReportView page = open("lc_detail_lettercredit");
        ((BasedataEdit) page.getControl("filter_lettercredit")).click();
        assertEquals(Collections.singletonList("请先选择开证人"), page.getTips());
        // Once org 10 is set, the picker opens a list restricted to letters of that org.
        page.setValue("filter_org", new Object[]{10L});
        ((BasedataEdit) page.getControl("filter_lettercredit")).click();
        ListShowParameter list = (ListShowParameter) page.getShownForms().get(0);
        assertEquals("[org in (10)]", list.getListFilterParameter().getQFilters().toString());
    }

    @Test
    void choosingLettersClearsAndLocksTheOtherFilters() {
        ReportView page = open("lc_detail_receipt");
        // Choosing letters empties filter_bizdate and filter_redate, clears the bank, and disables
        // filter_redate and filter_credittype.
        page.setValue("filter_bank", basedata(100));
        page.setValue("filter_lettercredit", new Object[]{1L});
        assertEquals(Arrays.asList("", "", null, false, false), Arrays.asList(page.getValue("filter_bizdate"),
                page.getValue("filter_redate"), page.getValue("filter_bank"), page.isEnable("filter_redate"),
                page.isEnable("filter_credittype")));
        // Choosing orgs afterwards drops the chosen letters, sets filter_redate back to month and
        // enables the other filters again.
        page.setValue("filter_org", new Object[]{10L});
        assertEquals(Arrays.asList(null, "month", "", true), Arrays.asList(page.getValue("filter_lettercredit"),
                page.getValue("filter_redate"), page.getValue("filter_bizdate"), page.isEnable("filter_bank")));

        // A start date later than the end date moves the end date up to the start and makes the
        // start the end picker's minimum.
        page.setValue("filter_vadate_enddate", date(LocalDate.of(2026, 6, 1)));
        page.setValue("filter_vadate_startdate", END_DATE);
        assertEquals(END_DATE, page.getValue("filter_vadate_enddate"));
        assertEquals(END_DATE, ((DateEdit) page.getControl("filter_vadate_enddate")).getMinDate());
        // With the stat currency set, a change of stat dimension searches again, so the query
        // already holds bank.
        page.setValue("filter_statcurrency", basedata(1));
        page.setValue("filter_statdim", "bank");
        assertEquals("bank", page.getQueryParam().getFilter().getFilterItem("filter_statdim").getValue());
    }

    @Test
    void linksOpenTheLetterAndItsBills() throws Exception {
        // Letter 1 has audited arrival 11 and registered arrival 12, letter 2 has audited arrivals
        // 13 and 14 (14 falls after END_DATE), and presentation 21 belongs to letter 1.
        sql("delete from lc_arrival", "delete from lc_present", "insert into lc_arrival(id, lettercredit, arrivalstatus, arrivaldate) values "
                + "(11, 1, 'audit', date '2026-01-10'), (12, 1, 'register', date '2026-01-10'), (13, 2, 'audit', date '2026-01-10'),"
                + "(14, 2, 'audit', date '2026-12-01')", "insert into lc_present(id, lettercredit, arrivalstatus) values (21, 1, 'audit')");
        // Row 3 is a sumlevel 1 subtotal with no id, and row 4 is letter 3, which has no arrivals.
        ReportView page = withRows("lc_detail_lettercredit", row("sumlevel", 0, "id", basedata(1)),
                row("sumlevel", 0, "id", basedata(2)), row("sumlevel", 1), row("sumlevel", 0, "id", basedata(3)));
        ReportList list = page.getControl("reportlistap");
        // creditno opens the letter for viewing. arrnum on row 1 opens its single audited arrival
        // 11 directly. Row 4 opens nothing. The subtotal row 3 opens a list of the audited
        // arrivals up to END_DATE for the listed letters, ids 11 and 13, which gives three shown
        // forms in all.
        list.click("creditno", 1);
        list.click("arrnum", 1);
        list.click("arrnum", 4);
        list.click("arrnum", 3);
        BillShowParameter letter = (BillShowParameter) page.getShownForms().get(0);
        BillShowParameter bill = (BillShowParameter) page.getShownForms().get(1);
        ListShowParameter bills = (ListShowParameter) page.getShownForms().get(2);
        assertEquals(Arrays.asList("lc_lettercredit", 1L, OperationStatus.VIEW, "lc_arrival", 11L, OperationStatus.VIEW),
                Arrays.asList(letter.getFormId(), letter.getPkId(), letter.getStatus(), bill.getFormId(), bill.getPkId(), bill.getStatus()));
        assertEquals(Arrays.asList("lc_arrival", "[id in (11,13)]", false, "1"), Arrays.asList(bills.getBillFormId(),
                bills.getListFilterParameter().getQFilters().toString(), bills.isShowFilter(), bills.getCustomParams().get("report")));
        assertEquals(3, page.getShownForms().size());

        // On the receipt page the same links open lc_receipt and the audited presentation 21.
        ReportView receipt = withRows("lc_detail_receipt", row("sumlevel", 0, "id", basedata(1)));
        ((ReportList) receipt.getControl("reportlistap")).click("creditno", 1);
        ((ReportList) receipt.getControl("reportlistap")).click("arrnum", 1);
        assertEquals("lc_receipt", receipt.getShownForms().get(0).getFormId());
        assertEquals(21L, ((BillShowParameter) receipt.getShownForms().get(1)).getPkId());
    }
}
