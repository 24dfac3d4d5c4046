/*
 * Defines the operations each quota control method supplies: the expense date window, the grouping
 * of expense amounts by period key, and the employee and department quota amounts read from a
 * quota record.
 */
package kd.fi.er.business.reimamountctl.method;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.reimamountctl.model.ExpItemAmountBO;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;

/**
 * 控额计算方式接口类
 */
public interface QuotaCtlMethodService {

    /**
     * 获取费用的时间区间
     */
    Map<String, LocalDate> genHappenDatePeriod(QuotaAmountBO quotaAmountBO);

    /**
     * 按发生期间分组汇总金额
     */
    Map<YearMonth, BigDecimal> groupAmountDataByHappendate(List<ExpItemAmountBO> expItemAmountBOS);

    /**
     * @Description: 个人控额计算
     */
    default BigDecimal getEmpQuotaAmountByCltMethod(DynamicObject quota, QuotaAmountBO reimAmountBO) {
        // An implementation that does not override this reports zero quota; all four
        // implementations here override both.
        return BigDecimal.ZERO;
    }

    /**
     * @Description: 部门控额计算
     */
    default BigDecimal getDeptQuotaAmountByCltMethod(DynamicObject quota, QuotaAmountBO reimAmountBO) {
        return BigDecimal.ZERO;
    }
}
