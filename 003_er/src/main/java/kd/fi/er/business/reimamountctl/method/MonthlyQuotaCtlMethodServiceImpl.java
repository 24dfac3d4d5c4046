/*
 * Handles quota control one calendar month at a time: the expense window is the happen month,
 * expenses are summed per month, and quota is the single field of that month. For employee quota,
 * the current month can be scaled by a release ratio, under the same conditions as the
 * accumulative method.
 */
package kd.fi.er.business.reimamountctl.method;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.amount.control.AmountFreedService;
import kd.fi.er.business.amount.control.impl.AmountFreedImpl;
import kd.fi.er.business.reimamountctl.model.ExpItemAmountBO;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.utils.CollectorsUtil;

/**
 * 月度控额实现类
 */
public class MonthlyQuotaCtlMethodServiceImpl implements QuotaCtlMethodService {

    @Override
    public Map<String, LocalDate> genHappenDatePeriod(QuotaAmountBO quotaAmountBO) {
        if (quotaAmountBO.getHappenDatePeriod() != null && quotaAmountBO.getHappenDatePeriod().size() > 0) {
            return quotaAmountBO.getHappenDatePeriod();
        } else if (quotaAmountBO.getHappenDate() != null) {
            YearMonth happenDate = quotaAmountBO.getHappenDate();
            // The window spans the first to the last day of the happen month, and atEndOfMonth
            // handles 28 to 31 day months and leap Februaries.
            LocalDate beginDate = LocalDate.of(happenDate.getYear(), happenDate.getMonth(), 1);
            LocalDate endDate = happenDate.atEndOfMonth();
            Map<String, LocalDate> datePeriod = new HashMap<>(2);
            datePeriod.put("start", beginDate);
            datePeriod.put("end", endDate);
            return datePeriod;
        }
        return null;
    }

    /**
     * Each month key holds only its own total, with no carry-over, unlike the accumulative
     * grouping.
     */
    @Override
    public Map<YearMonth, BigDecimal> groupAmountDataByHappendate(List<ExpItemAmountBO> reimburseAmountBOs) {
        //月度额度计算的，按照月度分组计算
        return reimburseAmountBOs.stream()
                .collect(Collectors.groupingBy(reimburseAmountBO -> YearMonth.from(reimburseAmountBO.getHappenDate()),
                        CollectorsUtil.summingBigDecimal(ExpItemAmountBO::getAmount)));
    }

    /**
     * Reads the field such as month7 for a July happen month. The result is multiplied by the
     * release ratio only when freed-ratio control is on, control mode is "1" and the happen month
     * is the current month; otherwise the ratio is 1.
     */
    @Override
    public BigDecimal getEmpQuotaAmountByCltMethod(DynamicObject quota, QuotaAmountBO reimAmountBO) {
        //月控按月份取出月金额，不需要累计
        BigDecimal amount = quota.getBigDecimal("month" + reimAmountBO.getHappenDate().getMonthValue());
        BigDecimal releaseRatio = BigDecimal.ONE;
        if (reimAmountBO.getIsByFreedRatio() && "1".equals(reimAmountBO.getCtrlMode())
                && YearMonth.now().equals(reimAmountBO.getHappenDate())) {
            AmountFreedService amountFreedService = new AmountFreedImpl();
            releaseRatio = amountFreedService.getHaveFreededAmount(reimAmountBO.getCompanyId(),
                reimAmountBO.getExpenseItemId());
        }
        return amount.multiply(releaseRatio);
    }

    /**
     * Department quota is the raw month field, with no release ratio.
     */
    @Override
    public BigDecimal getDeptQuotaAmountByCltMethod(DynamicObject quota, QuotaAmountBO reimAmountBO) {
        return quota.getBigDecimal("month" + reimAmountBO.getHappenDate().getMonthValue());
    }

}
