/*
 * Enforces a per-quarter reimbursement limit for a user or a department, for one expense item and
 * currency. The validate methods group the incoming amounts by quarter. For each quarter they
 * compare the summed new amount with the quarter's limit minus what was already reimbursed in that
 * quarter, and stop at the first quarter that would go over. A quarter is keyed by a YearMonth
 * whose month is the quarter's first month. The ByMonth methods turn that key back into a date
 * range through ErCommonUtils.getQuarterPeriod, reading the "start" and "end" entries.
 */
package kd.fi.er.business.daily.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.daily.service.ReimburseAmountControlService;
import kd.fi.er.business.daily.service.model.ReimburseAmountBO;
import kd.fi.er.business.daily.service.model.ReimburseAmountControlResultBO;
import kd.fi.er.business.utils.CollectorsUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ReimburseControlUtils;

/**
 * <p>
 * 按季报销控制接口的实现，按单据涉及的每个季度分别控制
 * </p>
 */
public class QuarterlyControlServiceImpl implements ReimburseAmountControlService {

    /**
     * Checks the user's quota one quarter at a time. On a shortfall the result has over set to
     * true and carries the limit, balance and quarter label of that quarter. If every quarter
     * fits, or the list is empty, only over is set, to false. Every item needs a non-null happen
     * date, because the grouping reads it.
     */
    @Override
    public ReimburseAmountControlResultBO validate(Long companyId, Long userId, Long expenseItemId, Long currencyId, List<ReimburseAmountBO> reimburseAmountBOs, List<Long> notInIds) {
        log.info(String.format("按季控制: 公司:%d, 用户:%d, 费用项目:%d, 币别:%d, 进行控制的费用项目信息:%s", companyId, userId,
                expenseItemId, currencyId, JSON.toJSONString(reimburseAmountBOs)));

        ReimburseAmountControlResultBO result = new ReimburseAmountControlResultBO();
        result.setOver(false);

        // 按季进行分组 yearMonth的monthValue 为季初的月份
        Map<YearMonth, BigDecimal> quarterReimburseAmountBO = reimburseAmountBOs
                .stream()
                .collect(Collectors.groupingBy(reimburseAmountBO -> (YearMonth
                                .of(reimburseAmountBO.getHappenDate().getYear(), reimburseAmountBO.getHappenDate().getMonth().firstMonthOfQuarter())),
                        CollectorsUtil.summingBigDecimal(ReimburseAmountBO::getAmount)));

        // Quarters are visited in the map's iteration order, which groupingBy does not define.
        // When several quarters fall short, the code does not fix which of them is reported.
        for (Map.Entry<YearMonth, BigDecimal> quarterReimburseAmountBOEntry : quarterReimburseAmountBO.entrySet()) {
            YearMonth yearMonth = quarterReimburseAmountBOEntry.getKey();
            BigDecimal needReimburseAmount = quarterReimburseAmountBOEntry.getValue();
            // 当前季度已报销的金额
            BigDecimal reimbursedAmount = this.getReimbursedAmountByMonth(companyId, userId, expenseItemId, currencyId, yearMonth, notInIds);
            // 当前季度可报销的总额度
            BigDecimal reimburseLimitAmount = this.getReimburseLimitAmountByMonth(companyId, userId, expenseItemId, currencyId, yearMonth);
            // 当前季度的可报销金额
            BigDecimal balanceAmount = reimburseLimitAmount.subtract(reimbursedAmount);
            // Only a strict shortfall counts. Take a limit of 3000 with 2500 already reimbursed: a
            // request of 500 equals the balance and passes, while 800 sets over with a balance of
            // 500.
            if (balanceAmount.compareTo(needReimburseAmount) < 0) {
                result.setOver(true);
                // 可用余额
                result.setBalanceAmount(balanceAmount);
                result.setTotalAmount(reimburseLimitAmount);
                result.setCurrencyId(currencyId);
                result.setExpenseItemId(expenseItemId);
                // Turns the quarter's first month into its number: (1+2)/3 = 1, (4+2)/3 = 2,
                // (7+2)/3 = 3 and (10+2)/3 = 4.
                result.setReimbursePeriod(ResManager.loadKDString(String.format("第%s季度", ((yearMonth.getMonthValue() + 2) / 3)), "QuarterlyControlServiceImpl_0", "fi-er-business", new Object[0]));
                result.setReimUserOrDeptName(ReimburseControlUtils.getUserName(userId));
                // The data-presence lookup is made for the whole year that contains the quarter,
                // not for the quarter alone.
                result.setInTable(ReimburseAmountControlService.hasReimburseAmountData(companyId, userId, expenseItemId, currencyId, Year.of(yearMonth.getYear())));
                return result;
            }
        }

        // Reached only when no quarter fell short, including when the input list is empty.
        return result;
    }

    /**
     * Department variant of validate, with the same grouping, comparison and early return. The
     * used and limit amounts are taken per department, and the reported name comes from the org
     * lookup.
     */
    @Override
    public ReimburseAmountControlResultBO validateDeptReim(Long companyId, Long deptId, Long expenseItemId, Long currencyId, List<ReimburseAmountBO> reimburseAmountBOs, List<Long> notInIds) {
        log.info(String.format("部门额度按季控制: 公司:%d, 部门:%d, 费用项目:%d, 币别:%d, 进行控制的费用项目信息:%s", companyId, deptId,
                expenseItemId, currencyId, JSON.toJSONString(reimburseAmountBOs)));

        ReimburseAmountControlResultBO result = new ReimburseAmountControlResultBO();
        result.setOver(false);
        // 按季进行分组 yearMonth 的monthValue 为季初的月份
        Map<YearMonth, BigDecimal> quarterReimburseAmountBO = reimburseAmountBOs
                .stream()
                .collect(Collectors.groupingBy(reimburseAmountBO -> (YearMonth
                                .of(reimburseAmountBO.getHappenDate().getYear(), reimburseAmountBO.getHappenDate().getMonth().firstMonthOfQuarter())),
                        CollectorsUtil.summingBigDecimal(ReimburseAmountBO::getAmount)));

        for (Map.Entry<YearMonth, BigDecimal> quarterReimburseAmountBOEntry : quarterReimburseAmountBO.entrySet()) {
            YearMonth yearMonth = quarterReimburseAmountBOEntry.getKey();
            BigDecimal needReimburseAmount = quarterReimburseAmountBOEntry.getValue();
            // 当前季度已报销的金额
            BigDecimal reimbursedAmount = this.getDeptReimbursedAmountByMonth(companyId, deptId, expenseItemId, currencyId, yearMonth, notInIds);
            // 当前季度可报销的总额度
            BigDecimal reimburseLimitAmount = this.getDeptReimburseLimitAmountByMonth(companyId, deptId, expenseItemId, currencyId, yearMonth);
            // 当前季度的可报销金额
            BigDecimal balanceAmount = reimburseLimitAmount.subtract(reimbursedAmount);
            if (balanceAmount.compareTo(needReimburseAmount) < 0) {
                result.setOver(true);
                // 可用余额
                result.setBalanceAmount(balanceAmount);
                result.setTotalAmount(reimburseLimitAmount);
                result.setCurrencyId(currencyId);
                result.setExpenseItemId(expenseItemId);
                result.setReimbursePeriod(ResManager.loadKDString(String.format("第%s季度", ((yearMonth.getMonthValue() + 2) / 3)), "QuarterlyControlServiceImpl_0", "fi-er-business", new Object[0]));
                result.setReimUserOrDeptName(ReimburseControlUtils.getOrgName(deptId));
                result.setInTable(ReimburseAmountControlService.hasDeptReimburseAmountData(companyId, deptId, expenseItemId, currencyId, Year.of(yearMonth.getYear())));
                return result;
            }
        }
        return result;
    }

    /**
     * Delegates to the quarterly limit lookup; validate always passes the quarter's first month
     * here.
     */
    @Override
    public BigDecimal getReimburseLimitAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId, YearMonth yearMonth) {

        return getReimburseQuarterlyAmountLimited(companyId, userId, expenseItemId, currencyId, yearMonth);
    }


    @Override
    public BigDecimal getDeptReimburseLimitAmountByMonth(Long companyId, Long deptId, Long expenseItemId, Long currencyId, YearMonth yearMonth) {

        return getDeptReimburseQuarterlyAmountLimited(companyId, deptId, expenseItemId, currencyId, yearMonth);
    }

    /**
     * Sums what the user has already reimbursed between the quarter's start and end dates, leaving
     * out bills whose ids are in notInIds.
     */
    @Override
    public BigDecimal getReimbursedAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId, YearMonth yearMonth, List<Long> notInIds) {
        Map<String, LocalDate> quarterPeriod = ErCommonUtils.getQuarterPeriod(yearMonth);

        return this.getUserReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId,
                quarterPeriod.get("start"), quarterPeriod.get("end"), notInIds);
    }


    @Override
    public BigDecimal getDeptReimbursedAmountByMonth(Long companyId, Long deptId, Long expenseItemId, Long currencyId, YearMonth yearMonth, List<Long> notInIds) {
        // Department counterpart of the user sum above, over the same quarter range and with the
        // same exclusion list.
        Map<String, LocalDate> quarterPeriod = ErCommonUtils.getQuarterPeriod(yearMonth);
        return this.getDeptReimbursedAmountBetween(companyId, deptId, expenseItemId, currencyId,
                quarterPeriod.get("start"), quarterPeriod.get("end"), notInIds);
    }



    /**
     * Uses the same quarter range as above but feeds it to the audit total, which takes no
     * exclusion list.
     */
    @Override
    public BigDecimal getAuditReimbursedAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId, YearMonth yearMonth) {
        Map<String, LocalDate> quarterPeriod = ErCommonUtils.getQuarterPeriod(yearMonth);

        return this.getAuditReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId,
                quarterPeriod.get("start"), quarterPeriod.get("end"));
    }

    /**
     * Returns the quarter range map with "start" and "end" keys, so callers get the date window
     * that contains the given month.
     */
    @Override
    public Map<String, LocalDate> getReimburseBillHappenDatePeriod(YearMonth yearMonth) {

        return ErCommonUtils.getQuarterPeriod(yearMonth);
    }
}
