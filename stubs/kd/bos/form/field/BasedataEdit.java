// Stand-in for the low-code platform's basedata field (kd.bos): opening its picker asks the listeners first.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportView;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, ReportView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public void click() {
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, new ListShowParameter());
        listeners.forEach(listener -> listener.beforeF7Select(evt));
        if (!evt.isCancel()) {
            view.showForm(evt.getFormShowParameter());
        }
    }
}
