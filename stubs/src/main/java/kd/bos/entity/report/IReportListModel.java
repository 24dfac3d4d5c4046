// Stand-in for the platform's IReportListModel: the rows a report list shows.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {

    DynamicObject getRowData(int rowIndex);
}
