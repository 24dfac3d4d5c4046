/*
 * Handles quota control per calendar quarter: the happen month is mapped to quarter 1 to 4. That
 * number gives the date window and the quota field name. Expenses are summed under the first month
 * of each quarter.
 */
package kd.fi.er.business.reimamountctl.method;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Month;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.reimamountctl.model.ExpItemAmountBO;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.utils.CollectorsUtil;

/**
 * 季度控额计算类
 */
public class QuarterlyQuotaCtlMethodServiceImpl implements QuotaCtlMethodService {

    @Override
    public Map<String, LocalDate> genHappenDatePeriod(QuotaAmountBO quotaAmountBO) {
        if (quotaAmountBO.getHappenDatePeriod() != null && quotaAmountBO.getHappenDatePeriod().size() > 0) {
            return quotaAmountBO.getHappenDatePeriod();
        } else if (quotaAmountBO.getHappenDate() != null) {
            YearMonth happenDate = quotaAmountBO.getHappenDate();
            // Quarter number from the first month of the quarter: August maps to July (7), and (7
            // + 2) / 3 = 3. The values 1, 4, 7 and 10 give 1 to 4.
            int quarter = (happenDate.getMonth().firstMonthOfQuarter().getValue() + 2) / 3;
            LocalDate localDate = LocalDate.of(happenDate.getYear(), 1, 1);
            // Quarter 3 becomes September, whose quarter starts in July. The end day is
            // September's length in that year, so the window is July 1 to September 30.
            LocalDate quarterEndDate = localDate.withMonth(quarter * 3);
            Month firstMonthOfQuarter = quarterEndDate.getMonth().firstMonthOfQuarter();
            Month endMonthOfQuarter = quarterEndDate.getMonth();
            LocalDate start = LocalDate.of(localDate.getYear(), firstMonthOfQuarter, 1);
            LocalDate end =
                LocalDate.of(localDate.getYear(), endMonthOfQuarter, endMonthOfQuarter.length(localDate.isLeapYear()));
            HashMap<String, LocalDate> quarterPeriod = new HashMap<>(2);
            quarterPeriod.put("start", start);
            quarterPeriod.put("end", end);
            return quarterPeriod;
        }
        return null;
    }

    /**
     * A happen date in August is summed under the July key of the same year.
     */
    @Override
    public Map<YearMonth, BigDecimal> groupAmountDataByHappendate(List<ExpItemAmountBO> reimburseAmountBOs) {
        //季度金额汇总是按照季度第一个月份汇总的
        return reimburseAmountBOs.stream()
                .collect(Collectors.groupingBy(reimburseAmountBO -> YearMonth.of(reimburseAmountBO.getHappenDate().getYear(),
                        reimburseAmountBO.getHappenDate().getMonth().firstMonthOfQuarter()), CollectorsUtil.summingBigDecimal(ExpItemAmountBO::getAmount)));
    }

    /**
     * Reads the field quarter1 to quarter4 with the same quarter formula. Unlike the monthly and
     * accumulative methods, no release ratio applies.
     */
    @Override
    public BigDecimal getEmpQuotaAmountByCltMethod(DynamicObject quota, QuotaAmountBO reimAmountBO) {
        //取到季度的值
        int quarter = (reimAmountBO.getHappenDate().getMonth().firstMonthOfQuarter().getValue() + 2) / 3;
        return quota.getBigDecimal("quarter" + quarter);
    }

    @Override
    public BigDecimal getDeptQuotaAmountByCltMethod(DynamicObject quota, QuotaAmountBO reimAmountBO) {
        int quarter = (reimAmountBO.getHappenDate().getMonth().firstMonthOfQuarter().getValue() + 2) / 3;
        return quota.getBigDecimal("quarter" + quarter);
    }

}
