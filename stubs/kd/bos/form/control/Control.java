// Stand-in for the low-code platform's page control (kd.bos): a keyed part of a report page.
package kd.bos.form.control;

import kd.bos.report.ReportView;

public class Control {

    private final String key;
    protected final ReportView view;

    public Control(String key, ReportView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }
}
