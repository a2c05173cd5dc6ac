// Stand-in for the low-code platform's report page plug-in base (kd.bos): the page's events, empty to override.
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.report.ReportView;
import kd.bos.report.events.CreateColumnEvent;

public abstract class AbstractReportFormPlugin {

    private ReportView view;

    public void setView(ReportView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public ReportQueryParam getQueryParam() {
        return view.getQueryParam();
    }

    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            Toolbar toolbar = getControl(key);
            toolbar.addItemClickListener(this::itemClick);
        }
    }

    public void registerListener(EventObject e) {
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }

    public void afterCreateColumn(CreateColumnEvent event) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void packageData(PackageDataEvent e) {
    }

    public void itemClick(ItemClickEvent evt) {
    }
}
