// Stand-in for the platform's ReportList: the list control of a report form, over the rows of its model.
package kd.bos.report;

import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {

    private IReportListModel reportModel;

    public ReportList() {
    }

    public ReportList(String key) {
        super(key);
    }

    public IReportListModel getReportModel() {
        return reportModel;
    }

    public void setReportModel(IReportListModel reportModel) {
        this.reportModel = reportModel;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }
}
