/*
 * Personal-quota variant: each row is filled by the base personal routine, and the base filters
 * are narrowed to companies the user may query under er_finance_amount_query, with front-end
 * employee name and number fields mapped to employee.name and employee.number.
 */
package kd.fi.er.report.amount.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.servicehelper.ErPermissionServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 个人额度
 */
public class FinanceAmountQueryService extends AbstractAmountQueryService {

    @Override
    public void processRowData(DynamicObject row, ReportQueryParam queryParam) {
        super.processRowDataForPersonal(row, queryParam);
    }

    /**
     * 可见性通过er_finance_amount_query权限控制，可以传递报表列表appId
     *
     * @param queryParam
     * @return
     */
    @Override
    public List<QFilter> getQFilters(ReportQueryParam queryParam) {
        List<QFilter> qFilters = super.getQFilters(queryParam);
        String appId = "em";
        // As in the department service, the app id defaults to em when no appId item is given or
        // its value is blank.
        FilterItemInfo appFilter = queryParam.getFilter().getFilterItem("appId");
        if (appFilter != null) {
            appId = (String) appFilter.getValue();
        }
        appId = StringUtils.defaultIfBlank(appId, "em");
        List<Long> orgsList = ErPermissionServiceHelper.getCompanyListWithQueryPerm(appId, "er_finance_amount_query");
        qFilters.add(new QFilter("company", "in", orgsList.toArray(new Long[orgsList.size()])));

        if(qFilters!=null && qFilters.size()>0){
            for (QFilter qFilter : qFilters) {
                replaceEmployeeFilterProperty(qFilter);
            }
        }

        if(qFilters!=null && qFilters.size()>0){
            // Top-level filters still named employeenamefilter.name or employeenumberfilter.number
            // are removed; stepping i back keeps the next element from being skipped.
            for (int i=0;i<qFilters.size();i++){
                QFilter qFilter= qFilters.get(i);
                if ("employeenamefilter.name".equals(qFilter.getProperty()) || "employeenumberfilter.number".equals(qFilter.getProperty())) {
                    qFilters.remove(qFilter);
                    i--;
                }
            }
        }

        return qFilters;
    }

    /**
     * Renames only exact matches of the two employee filter properties, then recurses through the
     * filter's nests so that nested conditions are renamed as well.
     */
    private void replaceEmployeeFilterProperty(QFilter qFilter) {
        if ("employeenamefilter.name".equals(qFilter.getProperty())) {
            qFilter.__setProperty("employee.name");
        } else if ("employeenumberfilter.number".equals(qFilter.getProperty())) {
            qFilter.__setProperty("employee.number");
        }

        for (QFilter.QFilterNest nestQFilter : qFilter.getNests(true)) {
            replaceEmployeeFilterProperty(nestQFilter.getFilter());
        }
    }
}
