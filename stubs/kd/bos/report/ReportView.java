// Stand-in for the low-code platform's report page (kd.bos): opens a page from its layout form/<formId>.properties,
// holds its model, runs its plug-in's events and keeps what the page showed.
package kd.bos.report;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView implements IFormView, IDataModel {

    private final FormShowParameter parameter;
    private final Properties layout = new Properties();
    private final Map<String, String> fieldTypes = new LinkedHashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final DynamicObject data = new DynamicObject();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private AbstractReportFormPlugin plugin;
    private ReportQueryParam queryParam;
    private boolean opened;

    private ReportView(FormShowParameter parameter) throws IOException {
        this.parameter = parameter;
        try (Reader reader = new InputStreamReader(ReportView.class.getResourceAsStream(
                "/form/" + parameter.getFormId() + ".properties"), StandardCharsets.UTF_8)) {
            layout.load(reader);
        }
        // key[:type][=default]
        for (String field : layout.getProperty("fields").split(",")) {
            String[] keyAndDefault = field.split("=");
            String[] keyAndType = keyAndDefault[0].split(":");
            String key = keyAndType[0];
            String type = keyAndType.length > 1 ? keyAndType[1] : "";
            fieldTypes.put(key, type);
            data.set(key, keyAndDefault.length > 1 ? keyAndDefault[1] : null);
            controls.put(key, type.endsWith("basedata") ? new BasedataEdit(key, this)
                    : "date".equals(type) ? new DateEdit(key, this) : new Control(key, this));
        }
        controls.put("reportlistap", new ReportList("reportlistap", this, columns()));
        controls.put("reportfilterap", new ReportFilter("reportfilterap", this));
        controls.put("toolbarap", new Toolbar("toolbarap", this));
    }

    /**
     * 打开报表页面：按布局建模型和控件，创建插件，再依次触发插件的注册监听、初始化查询参数和创建列
     */
    public static ReportView open(FormShowParameter parameter) {
        try {
            ReportView view = new ReportView(parameter);
            view.plugin = (AbstractReportFormPlugin) Class.forName(view.layout.getProperty("plugin")).newInstance();
            view.plugin.setView(view);
            view.plugin.registerListener(new EventObject(view));
            view.plugin.initDefaultQueryParam(new ReportQueryParam());
            view.createColumns();
            view.opened = true;
            return view;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 查询：按过滤字段建查询参数，校验、查询前处理后保留，并重建显示列
     */
    public void search() {
        ReportQueryParam param = new ReportQueryParam();
        for (Map.Entry<String, String> field : fieldTypes.entrySet()) {
            Object value = data.get(field.getKey());
            if ("mulbasedata".equals(field.getValue()) && value != null) {
                DynamicObjectCollection basedatas = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    basedatas.add(row.getDynamicObject("fbasedataid"));
                }
                value = basedatas;
            }
            param.getFilter().addFilterItem(field.getKey(), value);
        }
        if (!plugin.verifyQuery(param)) {
            return;
        }
        plugin.beforeQuery(param);
        queryParam = param;
        createColumns();
    }

    private void createColumns() {
        List<AbstractReportColumn> columns = columns();
        plugin.afterCreateColumn(new CreateColumnEvent(this, columns));
        ((ReportList) controls.get("reportlistap")).setShownColumns(columns);
    }

    // key:caption[:type]
    private List<AbstractReportColumn> columns() {
        List<AbstractReportColumn> columns = new ArrayList<>();
        for (String column : layout.getProperty("columns").split(",")) {
            String[] parts = column.split(":");
            ReportColumn reportColumn = new ReportColumn();
            reportColumn.setFieldKey(parts[0]);
            reportColumn.setCaption(new LocaleString(parts[1]));
            reportColumn.setFieldType(parts.length > 2 ? parts[2] : "text");
            columns.add(reportColumn);
        }
        return columns;
    }

    public AbstractReportFormPlugin getPlugin() {
        return plugin;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        if ("mulbasedata".equals(fieldTypes.get(key)) && value instanceof Object[]) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object id : (Object[]) value) {
                DynamicObject basedata = new DynamicObject();
                basedata.set("id", id);
                DynamicObject row = new DynamicObject();
                row.set("fbasedataid", basedata);
                rows.add(row);
            }
            value = rows;
        }
        Object oldValue = data.get(key);
        data.set(key, value);
        if (opened && !Objects.equals(oldValue, value)) {
            plugin.propertyChanged(new PropertyChangedArgs(key, oldValue, value));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public IDataModel getModel() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    /**
     * The platform's form view displays the tip to the user; this stub only appends it to tips,
     * read back through getTips.
     */
    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    /**
     * The platform displays the error message; here it is only appended to errors for getErrors.
     */
    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    /**
     * The platform opens the requested form; this stub only records the parameter in shownForms,
     * so callers read it back from getShownForms.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public boolean isEnable(String key) {
        return !Boolean.FALSE.equals(enabled.get(key));
    }
}
