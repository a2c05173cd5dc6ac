// Stand-in for the low-code platform's toolbar (kd.bos): a click on an item reaches its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.report.ReportView;

public class Toolbar extends Control {

    private final List<Consumer<ItemClickEvent>> listeners = new ArrayList<>();

    public Toolbar(String key, ReportView view) {
        super(key, view);
    }

    public void addItemClickListener(Consumer<ItemClickEvent> listener) {
        listeners.add(listener);
    }

    public void click(String itemKey) {
        ItemClickEvent evt = new ItemClickEvent(this, itemKey);
        listeners.forEach(listener -> listener.accept(evt));
    }
}
