// Stand-in for the low-code platform's date field (kd.bos): the dates its picker allows.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;
import kd.bos.report.ReportView;

public class DateEdit extends Control {

    private Date minDate;
    private Date maxDate;

    public DateEdit(String key, ReportView view) {
        super(key, view);
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
