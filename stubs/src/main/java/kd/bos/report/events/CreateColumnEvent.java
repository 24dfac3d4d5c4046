// Stand-in for the platform's CreateColumnEvent: the columns of a report list after they are made, for a plug-in to
// change or remove, with the query they are made for.
package kd.bos.report.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;

public class CreateColumnEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final ReportQueryParam queryParam;
    private final List<AbstractReportColumn> columns;

    public CreateColumnEvent(Object source, List<AbstractReportColumn> columns, ReportQueryParam queryParam) {
        super(source);
        this.columns = columns == null ? new ArrayList<>() : columns;
        this.queryParam = queryParam;
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }
}
