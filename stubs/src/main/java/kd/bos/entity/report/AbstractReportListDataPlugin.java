// Stand-in for the platform's AbstractReportListDataPlugin: the query plug-in of a report list; the host calls
// query() with the report's parameters and shows the rows of the DataSet it returns.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    private ReportQueryParam queryParam;

    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }
}
