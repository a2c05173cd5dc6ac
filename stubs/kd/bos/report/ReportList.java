// Stand-in for the low-code platform's report list (kd.bos): its columns, the rows it shows and their cells.
package kd.bos.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {

    private final List<AbstractReportColumn> columns;
    private final List<HyperLinkClickListener> listeners = new ArrayList<>();
    private final List<Map<String, Object>> formatValues = new ArrayList<>();
    private List<AbstractReportColumn> shownColumns;
    private List<DynamicObject> rows = new ArrayList<>();

    public ReportList(String key, ReportView view, List<AbstractReportColumn> columns) {
        super(key, view);
        this.columns = columns;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public IReportListModel getReportModel() {
        return row -> rows.get(row - 1);
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public List<AbstractReportColumn> getShownColumns() {
        return shownColumns;
    }

    void setShownColumns(List<AbstractReportColumn> shownColumns) {
        this.shownColumns = shownColumns;
    }

    /**
     * 报表行来自报表的取数插件，不在本项目中：由调用方给出，每个单元格经插件的 packageData 得到显示值
     */
    public void setRows(List<DynamicObject> rows) {
        this.rows = rows;
        formatValues.clear();
        for (DynamicObject row : rows) {
            Map<String, Object> cells = new HashMap<>();
            for (AbstractReportColumn column : shownColumns) {
                String fieldKey = ((ReportColumn) column).getFieldKey();
                PackageDataEvent evt = new PackageDataEvent(column, row, row.get(fieldKey));
                view.getPlugin().packageData(evt);
                cells.put(fieldKey, evt.getFormatValue());
            }
            formatValues.add(cells);
        }
    }

    public Object getFormatValue(int row, String fieldKey) {
        return formatValues.get(row - 1).get(fieldKey);
    }

    public void click(String fieldName, int row) {
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, row);
        listeners.forEach(listener -> listener.hyperLinkClick(evt));
    }
}
