/*
 * Report query service for an employee's own quota: each row goes through the base class's
 * personal row processing, and the base filters are narrowed to the current user.
 */
package kd.fi.er.report.amount.service;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * description: 我的额度
 */
public class EmployeeAmountQueryService extends AbstractAmountQueryService {

    @Override
    public void processRowData(DynamicObject row, ReportQueryParam queryParam) {
        super.processRowDataForPersonal(row, queryParam);
    }

    /**
     * An employee sees only the quota rows of his own.
     *
     * @param queryParam
     * @return
     */
    @Override
    public List<QFilter> getQFilters(ReportQueryParam queryParam) {
        List<QFilter> qFilters = super.getQFilters(queryParam);
        // The employee field must equal the current request's user id, so only that user's rows
        // come back.
        qFilters.add(new QFilter("employee", "=", Long.valueOf(RequestContext.get().getUserId())));
        return qFilters;
    }
}
