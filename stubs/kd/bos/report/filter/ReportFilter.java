// Stand-in for the low-code platform's report filter panel (kd.bos): its search button.
package kd.bos.report.filter;

import kd.bos.form.control.Control;
import kd.bos.report.ReportView;

public class ReportFilter extends Control {

    public ReportFilter(String key, ReportView view) {
        super(key, view);
    }

    public void search() {
        view.search();
    }
}
