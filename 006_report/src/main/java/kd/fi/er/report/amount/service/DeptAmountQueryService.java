/*
 * Departmental-quota variant of the report service: each row is filled by the base departmental
 * routine, and the base filters are narrowed to companies the user may query under
 * er_dept_reimctl_query. Department name and number filter items from the request are rebuilt
 * against dept.name and dept.number, and the original front-end items are removed from the list.
 */
package kd.fi.er.report.amount.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.er.business.servicehelper.ErPermissionServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * description:部门额度
 */
public class DeptAmountQueryService  extends  AbstractAmountQueryService{

    @Override
    public void processRowData(DynamicObject row, ReportQueryParam queryParam) {
        super.processRowDataForDepartmental(row, queryParam);
    }

    /**
     * 可见性通过er_dept_reimctl_query权限控制，可以传递报表列表appId
     *
     * @param queryParam
     * @return
     */
    @Override
    public List<QFilter> getQFilters(ReportQueryParam queryParam) {
        List<QFilter> qFilters = super.getQFilters(queryParam);
        String appId = "em";
        // The app id for the permission lookup comes from an appId filter item and falls back to
        // em when the item is missing or its value is blank.
        FilterItemInfo appFilter = queryParam.getFilter().getFilterItem("appId");
        if (appFilter != null) {
            appId = (String) appFilter.getValue();
        }
        appId = StringUtils.defaultIfBlank(appId, "em");
        List<Long> orgsList = ErPermissionServiceHelper.getCompanyListWithQueryPerm(appId, "er_dept_reimctl_query");
        // Restricts rows to the permitted companies; the id list is converted to an array for the
        // in condition.
        qFilters.add(new QFilter("company", "in", orgsList.toArray(new Long[orgsList.size()])));
        // Each matching filter item becomes its own QFilter that keeps the item's compare type and
        // value; with no items the lists stay empty and nothing is added.
        List<FilterItemInfo> deptNameFilterInfos = queryParam.getFilter().getFilterItems("deptnamefilter.name");
        List<FilterItemInfo> deptNumberFilterInfos = queryParam.getFilter().getFilterItems("deptnumberfilter.number");
        List<QFilter> deptNameQFilters = Lists.newArrayList();
        if (deptNameFilterInfos != null) {
            for (int i = 0; i < deptNameFilterInfos.size(); i++) {
                FilterItemInfo filter = deptNameFilterInfos.get(i);
                String propName = "dept.name";
                String compareType = filter.getCompareType();
                Object value = filter.getValue();
                deptNameQFilters.add(new QFilter(propName, compareType, value));
            }
        }

        List<QFilter> deptNumberQFilters = Lists.newArrayList();
        if (deptNumberFilterInfos != null) {
            for (int i = 0; i < deptNumberFilterInfos.size(); i++) {
                FilterItemInfo filter = deptNumberFilterInfos.get(i);
                String propName = "dept.number";
                String compareType = filter.getCompareType();
                Object value = filter.getValue();
                deptNumberQFilters.add(new QFilter(propName, compareType, value));
            }
        }

        qFilters.addAll(deptNameQFilters);
        qFilters.addAll(deptNumberQFilters);
        if(qFilters!=null && qFilters.size()>0){
            // Removes any top-level filter still named with the front-end fields; stepping i back
            // after a removal keeps the next element from being skipped.
            for (int i=0;i<qFilters.size();i++){
                QFilter qFilter= qFilters.get(i);
                if ("deptnamefilter.name".equals(qFilter.getProperty()) || "deptnumberfilter.number".equals(qFilter.getProperty())) {
                    qFilters.remove(qFilter);
                    i--;
                }
            }
        }

        return  qFilters;
    }

    /**
     * 所有可见的公司
     *
     * @return
     */
    public List<Long> allCanShowCompanyList() {
        // This checks permission against the department report's entity.
        String permItemId = "47150e89000000ac";
        // The request's user id string is parsed to a Long, which throws NumberFormatException if
        // it is not numeric.
        String userId = RequestContext.getOrCreate().getUserId();
        return PermissionServiceHelper.getAllPermissionOrgs(Long.valueOf(userId), "er_dept_reimctl_query", permItemId);
    }



}
