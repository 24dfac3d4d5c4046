/*
 * Builds year-to-date quota figures for expense control. The expense window runs from January 1 of
 * the happen year up to today, or up to December 31 when the happen year is not the current year.
 * Monthly expense totals become running sums that restart each calendar year. Quota is summed from
 * the month1 field up to a cutoff month taken from today's date.
 */
package kd.fi.er.business.reimamountctl.method;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.amount.control.AmountFreedService;
import kd.fi.er.business.amount.control.impl.AmountFreedImpl;
import kd.fi.er.business.daily.service.model.ReimburseAmountBO;
import kd.fi.er.business.reimamountctl.model.ExpItemAmountBO;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.utils.CollectorsUtil;

/**
 * 累计月控额度计算实现类
 */
public class AccumulativeQuotaCtlMethodServiceImpl implements QuotaCtlMethodService {

    @Override
    public Map<String, LocalDate> genHappenDatePeriod(QuotaAmountBO quotaAmountBO) {
        // A non-empty period already on the BO is returned unchanged. A period is built only when
        // that one is null or empty, and with no happen month either the result is null.
        if (quotaAmountBO.getHappenDatePeriod() != null && quotaAmountBO.getHappenDatePeriod().size() > 0) {
            return quotaAmountBO.getHappenDatePeriod();
        } else if (quotaAmountBO.getHappenDate() != null) {
            YearMonth happenDate = quotaAmountBO.getHappenDate();
            LocalDate beginDate = LocalDate.of(happenDate.getYear(), 1, 1);
            // The end defaults to today, so a run in May covers January 1 up to that day in May.
            LocalDate endDate = LocalDate.now();
            // 判断当年还是历史某年，如果不是当年，则结束时间为12月31日
            if (happenDate.getYear() != Year.now().getValue()) {
                endDate = LocalDate.of(happenDate.getYear(), 12, 31);
            }
            Map<String, LocalDate> datePeriod = new HashMap<>(2);
            datePeriod.put("start", beginDate);
            datePeriod.put("end", endDate);
            return datePeriod;
        }
        return null;
    }

    /**
     * Sums amounts per calendar month, then walks the months in ascending order with a running
     * total that resets when the year changes. Example: January 100, March 50 and February of the
     * next year 30 give January 100, March 150, next February 30. Only months that have expenses
     * get an entry. The first sorted month seeds the base year, so an empty list makes
     * collect.get(0) throw IndexOutOfBoundsException.
     */
    @Override
    public Map<YearMonth, BigDecimal> groupAmountDataByHappendate(List<ExpItemAmountBO> expItemAmountBOS) {
        //月度金额汇总
        Map<YearMonth, BigDecimal> yearMonthAmount = expItemAmountBOS.stream()
                .collect(Collectors.groupingBy(e -> YearMonth.from(e.getHappenDate()), CollectorsUtil.summingBigDecimal(ExpItemAmountBO::getAmount)));
        //月份排序
        List<YearMonth> collect = yearMonthAmount.keySet().stream().sorted().collect(Collectors.toList());
        //取第一个月作为基准年
        int year = collect.get(0).getYear();
        //累计金额
        BigDecimal tempAmount = BigDecimal.ZERO;
        //转换mao
        HashMap<YearMonth, BigDecimal> yearMonthBigDecimalHashMap = new HashMap<>();
        //yearMonthAmount需要变成月度累计额，每月的额度基于当年1-当月的费用。
        for (int i = 0; i < collect.size(); i++) {
            YearMonth key = collect.get(i);
            BigDecimal value = yearMonthAmount.get(key);

            //同一年的累加
            if (year == key.getYear()) {
                tempAmount = tempAmount.add(value);
            } else {
                //切换到新的年份，累计金额重新开始计算
                year = key.getYear();
                tempAmount = value;
            }
            yearMonthBigDecimalHashMap.put(key, tempAmount);
        }
        return yearMonthBigDecimalHashMap;
    }

    /**
     * Groups three sample amounts by year under January keys and prints the map: the two that
     * share a year sum to 300 and the third stands alone at 300.
     */
    public static void main(String[] args) {
        ReimburseAmountBO reimburseAmountBO1 = new ReimburseAmountBO();
        reimburseAmountBO1.setAmount(new BigDecimal("100"));
        reimburseAmountBO1.setHappenDate(LocalDate.of(2021,1,1));

        ReimburseAmountBO reimburseAmountBO2 = new ReimburseAmountBO();
        reimburseAmountBO2.setAmount(new BigDecimal("200"));
        reimburseAmountBO2.setHappenDate(LocalDate.of(2021,6,12));

        ReimburseAmountBO reimburseAmountBO3 = new ReimburseAmountBO();
        reimburseAmountBO3.setAmount(new BigDecimal("300"));
        reimburseAmountBO3.setHappenDate(LocalDate.of(2022,5,1));

        List<ReimburseAmountBO> reimburseAmountBOs = new ArrayList<>();
        reimburseAmountBOs.add(reimburseAmountBO1);
        reimburseAmountBOs.add(reimburseAmountBO2);
        reimburseAmountBOs.add(reimburseAmountBO3);

        Map<YearMonth, BigDecimal> collect = reimburseAmountBOs.stream().collect(
                Collectors.groupingBy(reimburseAmountBO ->
                        YearMonth.of(reimburseAmountBO.getHappenDate().getYear(),1),
                        CollectorsUtil.summingBigDecimal(ReimburseAmountBO::getAmount)));

        System.out.println(collect);
    }


    /**
     * Employee quota is month1 up to the month before the cutoff in full, plus the cutoff month
     * scaled by the release ratio. The cutoff is today's month when the happen year is the current
     * year, and 12 otherwise. Example: a current-year happen month with a run in May gives month1
     * to month4 plus month5 times the ratio.
     */
    @Override
    public BigDecimal getEmpQuotaAmountByCltMethod(DynamicObject quota, QuotaAmountBO reimAmountBO) {
        YearMonth yearMonth = reimAmountBO.getHappenDate();
        int monthValue = LocalDate.now().getMonthValue();
        if (yearMonth.getYear() != Year.now().getValue()) {
            monthValue = 12;
        }
        BigDecimal amount = BigDecimal.ZERO;
        for (int i = 1; i < monthValue; i++) {
            amount = amount.add(quota.getBigDecimal("month" + i));
        }
        BigDecimal currMonthAmount = quota.getBigDecimal("month" + monthValue);
        BigDecimal releaseRatio = BigDecimal.ONE;
        // The ratio applies only when freed-ratio control is on, control mode is "1" and the
        // happen month is the current month. Otherwise the ratio stays 1 and the cutoff month
        // counts in full.
        if (reimAmountBO.getIsByFreedRatio() && "1".equals(reimAmountBO.getCtrlMode())
                && YearMonth.now().equals(yearMonth)) {
            AmountFreedService amountFreedService = new AmountFreedImpl();
            releaseRatio = amountFreedService.getHaveFreededAmount(reimAmountBO.getCompanyId(),
                reimAmountBO.getExpenseItemId());
        }
        currMonthAmount = currMonthAmount.multiply(releaseRatio);
        return amount.add(currMonthAmount);
    }

    /**
     * Uses the same cutoff month but sums month1 through the cutoff inclusive, with no release
     * ratio; a run in May gives month1 to month5.
     */
    @Override
    public BigDecimal getDeptQuotaAmountByCltMethod(DynamicObject quota, QuotaAmountBO reimAmountBO) {
        YearMonth yearMonth = reimAmountBO.getHappenDate();
        int monthValue = LocalDate.now().getMonthValue();
        if (yearMonth.getYear() != Year.now().getValue()) {
            monthValue = 12;
        }
        BigDecimal amount = BigDecimal.ZERO;
        for (int i = 1; i <= monthValue; i++) {
            amount = amount.add(quota.getBigDecimal("month" + i));
        }
        return amount;

    }

}
