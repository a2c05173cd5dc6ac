// Stand-in for the low-code platform's report list model (kd.bos): the shown rows, numbered from 1.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {

    DynamicObject getRowData(int row);
}
