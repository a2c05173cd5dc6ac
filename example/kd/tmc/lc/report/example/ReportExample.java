/*
 * Runs a report scenario end to end in one process. It sets user 1 and org 10 on the request
 * context, loads an in-memory H2 schema plus two audited arrivals, then opens the summary report,
 * fills its filters and searches. Hand-built rows go into its list and a totalnumber cell is
 * clicked. The form the view recorded as shown is opened as the detail report, and its filters and
 * columns are printed. A click on the detail list's arrnum cell must record a list form, whose
 * bill form and filters are printed.
 */
package kd.tmc.lc.report.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportView;
import kd.bos.report.filter.ReportFilter;

/**
 * 示例：代替平台打开信用证汇总表，查询、联查明细表，再从明细表联查到单
 */
public class ReportExample {

    public static void main(String[] args) throws Exception {
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(10L);
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // the rows stay readable by later connections.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:lc;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
             Statement statement = connection.createStatement()) {
            statement.execute("runscript from 'classpath:/schema.sql'");
            // Both arrivals belong to letter of credit 1: two rows, and 300 plus 200 makes 500.
            statement.execute("insert into lc_arrival(id, lettercredit, arrivalstatus, arrivaldate, arrivalamount) values "
                    + "(11, 1, 'audit', date '2026-01-10', 300), (12, 1, 'audit', date '2026-01-20', 200)");
        }

        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("lc_sum_lettercredit");
        ReportView sum = ReportView.open(parameter);
        // In the view stub this array becomes fbasedataid rows only if the layout types filter_org
        // as mulbasedata.
        sum.setValue("filter_org", new Object[]{10L, 20L});
        sum.setValue("filter_statdim", "org");
        sum.setValue("filter_statcurrency", row("id", 1L));
        sum.setValue("filter_queryenddate", new Date());
        ((ReportFilter) sum.getControl("reportfilterap")).search();
        ReportList sumList = sum.getControl("reportlistap");
        sumList.setRows(Arrays.asList(row("sumlevel", 0, "org", row("id", 10L), "bank", row("id", 100L),
                "currency", row("id", 1L), "totalnumber", 2),
                row("sumlevel", 1, "org", row("id", 10L), "totalnumber", 2)));
        // The get(0) below throws if this click recorded no shown form.
        sumList.click("totalnumber", 1);

        FormShowParameter detailParameter = sum.getShownForms().get(0);
        System.out.println("汇总表联查：" + detailParameter.getFormId());
        ReportView detail = ReportView.open(detailParameter);
        // getQueryParam is set only by search, so the detail view must have searched while
        // opening, or this is null.
        for (FilterItemInfo item : detail.getQueryParam().getFilter().getFilterItems()) {
            System.out.println("  过滤 " + item.getPropName() + " = " + item.getValue());
        }
        StringBuilder columns = new StringBuilder("  列：");
        for (AbstractReportColumn column : ((ReportList) detail.getControl("reportlistap")).getShownColumns()) {
            columns.append(column.getCaption()).append(' ');
        }
        System.out.println(columns);

        ReportList detailList = detail.getControl("reportlistap");
        detailList.setRows(Arrays.asList(row("sumlevel", 0, "id", row("id", 1L), "creditno", "LC-001", "arrnum", 2),
                row("sumlevel", 0, "id", row("id", 2L), "creditno", "LC-002", "arrnum", 0),
                row("sumlevel", 1, "arrnum", 2)));
        detailList.click("arrnum", 3);
        // The cast fails unless the detail plugin showed a list form.
        ListShowParameter list = (ListShowParameter) detail.getShownForms().get(0);
        System.out.println("明细表小计行联查到单：" + list.getBillFormId() + " " + list.getListFilterParameter().getQFilters());
    }

    /**
     * Keys sit at even positions, each followed by its value; an odd count throws on the missing
     * value.
     */
    private static DynamicObject row(Object... keysAndValues) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.set((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }
}
