/*
 * Loads the audited yearly quota record for an employee or a department, then derives the usable
 * amount from it. The two query methods build a positional filter from the parameter object and
 * load one record from the cache. The amount methods pass that record to the strategy chosen by
 * the expense item's control method. The monthly methods act only under monthly control and turn
 * the record's twelve month fields into a map from month to amount.
 */
package kd.fi.er.business.reimamountctl.quota;

import java.math.BigDecimal;
import java.time.Month;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.reimamountctl.method.QuotaCtlMethodFactory;
import kd.fi.er.business.reimamountctl.method.QuotaCtlMethodService;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.common.constant.ErExpenseItemConstant;

/**
 * 定额查询
 */
public interface QuotaQueryService {
    /**
     * Placeholders take company, employee, expense item, currency and year as a string, in that
     * order, and only records with audit status '1' match.
     */
    String EMP_FILTER = "company=? and employee=? and expenseitem=? and currency=? and dateyear=? and auditstatus='1'";
    /**
     * Same as the employee filter but with no company condition, so the placeholders are
     * department, expense item, currency and year.
     */
    String DEPT_FILTER = "dept=? and expenseitem=? and currency=? and dateyear=? and " +
            "auditstatus='1'";
    String EMP_TABLE = "er_reimburseamount";
    String DEPT_TABLE = "er_dept_reimctl";
    /**
     * Twelve month columns, four quarter columns and a yearly total, so any control method can
     * compute its quota from one record.
     */
    String SELECT_FIELDS = "month1,month2,month3,month4,month5,month6,month7,month8" +
            ",month9,month10,month11,month12,quarter1,quarter2,quarter3,quarter4,totalamount";

    /**
     * 查询员工当年已审核的定额
     *
     * @param reimAmountBO 申请额度Bo
     */
    default DynamicObject queryEmpQuotaAmount(QuotaAmountBO reimAmountBO) {
        // The argument order must match the placeholder order in EMP_FILTER; the year comes from
        // the YearMonth happen date, so a missing happen date fails here.
        QFilter qFilter = QFilter.of(EMP_FILTER, reimAmountBO.getCompanyId(),
                reimAmountBO.getUserOrDeptId(), reimAmountBO.getExpenseItemId(),
                reimAmountBO.getCurrencyId(), String.valueOf(reimAmountBO.getHappenDate().getYear()));
        return BusinessDataServiceHelper.loadSingleFromCache(EMP_TABLE, SELECT_FIELDS, new QFilter[]{qFilter});
    }

    /**
     * 查询部门当年已审核的定额
     *
     * @param reimAmountBO 申请额度Bo
     */
    default DynamicObject queryDeptQuotaAmount(QuotaAmountBO reimAmountBO) {
        QFilter qFilter = QFilter.of(DEPT_FILTER, reimAmountBO.getUserOrDeptId(),
                reimAmountBO.getExpenseItemId(),
                reimAmountBO.getCurrencyId(), String.valueOf(reimAmountBO.getHappenDate().getYear()));
        return BusinessDataServiceHelper.loadSingleFromCache(DEPT_TABLE, SELECT_FIELDS, new QFilter[]{qFilter});
    }

    /**
     * 获取员工定额额度，优先使用参数中已有的定额，按费用项目的控制方式计算
     */
    default BigDecimal getEmpQuotaAmount(QuotaAmountBO reimAmountBO) {
        DynamicObject quota = null;

        // A record preset on the parameter object replaces the table lookup, so callers that
        // evaluate many parameters can load once.
        if (reimAmountBO.getItem() == null) {
            quota = queryEmpQuotaAmount(reimAmountBO);
        } else {
            quota = reimAmountBO.getItem();
        }

        // No audited quota found, so null is returned, which the caller must tell apart from a
        // zero amount.
        if (quota == null) {
            return null;
        }
        // The control method code decides how the month, quarter or total columns become one
        // amount.
        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory.get(reimAmountBO.getCtrlMethod());

        return quotaCtlMethodService.getEmpQuotaAmountByCltMethod(quota, reimAmountBO);
    }

    /**
     * 获取部门定额额度，按费用项目的控制方式计算
     */
    default BigDecimal getDeptQuotaAmount(QuotaAmountBO reimAmountBO) {
        DynamicObject quota = queryDeptQuotaAmount(reimAmountBO);
        if (quota == null) {
            return null;
        }
        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory.get(reimAmountBO.getCtrlMethod());

        return quotaCtlMethodService.getDeptQuotaAmountByCltMethod(quota, reimAmountBO);
    }

    /**
     * 获取员工定额月度额度，仅按月控制时返回
     */
    default Map<Month, BigDecimal> getEmpMonthQuotaAmount(QuotaAmountBO reimAmountBO) {
        // Under any control method other than monthly this returns null without querying.
        if (!ErExpenseItemConstant.ReimburseAmountCtlMethod.Monthly.getValue().equals(reimAmountBO.getCtrlMethod())) {
            return null;
        }

        DynamicObject quota = queryEmpQuotaAmount(reimAmountBO);

        return queryQuotaMonthAmountMap(quota);
    }

    /**
     * 获取部门的月度定额，仅按月控制时返回
     */
    default Map<Month, BigDecimal> getDeptMonthQuotaAmount(QuotaAmountBO reimAmountBO) {
        if (!ErExpenseItemConstant.ReimburseAmountCtlMethod.Monthly.getValue().equals(reimAmountBO.getCtrlMethod())) {
            return null;
        }

        DynamicObject quota = queryDeptQuotaAmount(reimAmountBO);

        return queryQuotaMonthAmountMap(quota);
    }


    /**
     * Returns null for a missing record; otherwise the map always holds all twelve months.
     */
    default Map<Month, BigDecimal> queryQuotaMonthAmountMap(DynamicObject quota) {
        if (quota == null) {
            return null;
        }
        Map<Month, BigDecimal> quotaMonthAmount = new EnumMap<>(Month.class);
        Arrays.stream(Month.values()).forEach(month -> {
                    BigDecimal scale = quotaMonthAmount.put(month, new BigDecimal("0"));
                }
        );

        BigDecimal amount;
        // Loop index i reads column "month" + i for Month.of(i), so month3 fills MARCH; a null
        // column is stored as zero, so a record with only month1 set yields JANUARY with its value
        // and eleven zeros.
        for (int i = 1; i < 13; i++) {
            amount = quota.getBigDecimal("month" + i);
            amount = amount == null ? BigDecimal.ZERO : amount;
            quotaMonthAmount.put(Month.of(i), amount);
        }
        return quotaMonthAmount;
    }

}
