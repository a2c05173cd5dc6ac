// Stand-in for the low-code platform's page (kd.bos): what a plug-in asks of the page it runs on.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    void setEnable(Boolean value, String... keys);
}
