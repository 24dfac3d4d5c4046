/*
 * Builds the query filter used to choose related expense application bills, and uses it to recheck
 * which already-linked applications still qualify. The base filter requires billstatus "E" and a
 * positive balance field. A company's relatapplybillfilterrange parameter then narrows it by
 * applier and company, by org, or by company. checkApplyBillAfterCompanyChanged adds an id
 * restriction and loads the matching er_dailyapplybill ids from the cache.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.common.sysparam.RelatApplyBillFilterRangeEnum;

/**
 * 选择关联申请单过滤条件的选择范围
 *
 */
public class RelatApplyBillFilterUtil {
    public static QFilter getCondition(Long applierId, Long orgId, Long companyId) {
        // The balance field defaults to the expense entry's orgiexpebalanceamount.
        return getCondition(applierId, orgId, companyId, "expenseentryentity.orgiexpebalanceamount");
    }

    /**
     * 关联申请单的查询条件
     * @return
     */
    public static QFilter getCondition(Long applierId, Long orgId, Long companyId, String balanceFieldName) {
        QFilter qFilter = new QFilter("billstatus", "=", "E");
        qFilter.and(balanceFieldName, ">", BigDecimal.ZERO);
        // Without a company no range parameter can be read, so only the status and balance
        // conditions apply.
        if (companyId == null) {
            return qFilter;
        }
        String filterType = ErCommonUtils.getEMParameter(companyId, "relatapplybillfilterrange").toString();
        // A range type that matches none of the three cases below leaves the filter un-narrowed.
        RelatApplyBillFilterRangeEnum rangeEnum = RelatApplyBillFilterRangeEnum.getSelectRangeByType(filterType);
        if (rangeEnum == RelatApplyBillFilterRangeEnum.APPLIER) {
            // The APPLIER range restricts both the applier and the company, while DEPT restricts
            // only the org.
            qFilter.and(new QFilter("applier", "=", applierId));
            qFilter.and(new QFilter("company", "=", companyId));
        } else if (rangeEnum == RelatApplyBillFilterRangeEnum.DEPT) {
            qFilter.and(new QFilter("org", "=", orgId));
        } else if (rangeEnum == RelatApplyBillFilterRangeEnum.COMPANY) {
            qFilter.and(new QFilter("company", "=", companyId));
        }
        return qFilter;
    }

    /**
     * 关联申请单后更换费用承担公司后关联申请单变得有可用余额的过滤
     * @param applierId
     * @param orgId
     * @param companyId
     * @param existIds 已经在单据体内关联的申请单id
     * @return 有可用余额的单据id
     */
    public static List checkApplyBillAfterCompanyChanged(Long applierId, Long orgId, Long companyId, List<Long> existIds) {
        QFilter qFilter = getCondition(applierId, orgId, companyId);
        // Limiting the results to existIds returns the subset of already-linked bills that meet
        // the new company's conditions, as primary-key values.
        qFilter.and("id", "in", existIds);
        Map<Object, DynamicObject> map = BusinessDataServiceHelper
                .loadFromCache("er_dailyapplybill", "id", new QFilter[]{qFilter});
        return map.values().stream().map(e -> e.getPkValue())
                .collect(Collectors.toList());
    }
}
