// Stand-in for the platform's ReportList: the list control of a report form, over the rows of its model.
package kd.bos.report;

import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.AbstractGrid;

public class ReportList extends AbstractGrid {

    private IReportListModel reportModel;

    public ReportList() {
    }

    public ReportList(String key) {
        setKey(key);
    }

    public IReportListModel getReportModel() {
        return reportModel;
    }

    public void setReportModel(IReportListModel reportModel) {
        this.reportModel = reportModel;
    }
}
