/*
 * Contract for running a report's table queries and exposing the context that defines them.
 */
package kd.fi.er.business.reportmb.query;

import java.util.List;
import java.util.Map;

import kd.fi.er.business.reportmb.context.AbstractReportContext;
import kd.fi.er.business.reportmb.core.TableDO;

public interface IRptQueryExecute {

    public Map<TableDO, List<Object[]>> doExecute();

    public AbstractReportContext getContext();

}
