// Stand-in for the platform's AbstractReportFormPlugin: the base of report form plug-ins. The host gives it the query
// it runs (getQueryParam) and calls its events around the query; each event does nothing by default.
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.SummaryEvent;
import kd.bos.report.events.TreeReportListEvent;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {

    private ReportQueryParam queryParam = new ReportQueryParam();

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    protected void filterContainerInit(FilterContainerInitEvent event, ReportQueryParam queryParam) {
    }

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void afterCreateColumn(CreateColumnEvent event) {
    }

    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
    }

    public void packageData(PackageDataEvent packageDataEvent) {
    }

    public void setTreeReportList(TreeReportListEvent event) {
    }

    public void setFloatButtomData(List<SummaryEvent> summaryEvents) {
    }
}
