package kd.fi.er.business.daily.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.amount.control.AmountFreedService;
import kd.fi.er.business.daily.service.ReimburseAmountControlService;
import kd.fi.er.business.daily.service.model.ReimburseAmountBO;
import kd.fi.er.business.daily.service.model.ReimburseAmountControlResultBO;
import kd.fi.er.business.utils.CollectorsUtil;
import kd.fi.er.business.utils.ReimburseControlUtils;

/**
 * Reimbursement amount control per single month.
 */
public class MonthlyControlServiceImpl implements ReimburseAmountControlService {

    /**
     * Optional; when it is left null, getReimburseLimitAmountByMonth uses a release ratio of 1.
     */
    private AmountFreedService amountFreedService;
    private static final Log log = LogFactory.getLog(MonthlyControlServiceImpl.class);

    /**
     * Checks the user's reimbursement amounts against the monthly limits.
     *
     * @param companyId           company id
     * @param userId              user id
     * @param expenseItemId       expense item id
     * @param currencyId          currency id
     * @param reimburseAmountBOs  amounts of the bill to check
     * @param notInIds            bill ids excluded from the reimbursed amount
     * @return the control result, filled in for the first month over the limit
     */
    @Override
    public ReimburseAmountControlResultBO validate(Long companyId, Long userId, Long expenseItemId, Long currencyId,
                                                   List<ReimburseAmountBO> reimburseAmountBOs, List<Long> notInIds) {
        log.info(String.format("\u6309\u6708\u63a7\u5236: \u516c\u53f8:%d, \u7528\u6237:%d, \u8d39\u7528\u9879\u76ee:%d, \u5e01\u522b:%d, \u8fdb\u884c\u63a7\u5236\u7684\u8d39\u7528\u9879\u76ee\u4fe1\u606f:%s", companyId, userId, expenseItemId, currencyId, JSON.toJSONString(reimburseAmountBOs)));

        // sum of the bill's amounts per month
        Map<YearMonth, BigDecimal> reimburseAmountPerMonth = reimburseAmountBOs.stream()
                .collect(Collectors.groupingBy(reimburseAmountBO -> YearMonth.from(reimburseAmountBO.getHappenDate()),
                        CollectorsUtil.summingBigDecimal(ReimburseAmountBO::getAmount)));
        // Never null, even for an empty list. Over stays false and the other fields stay unset
        // unless some month exceeds its balance.
        ReimburseAmountControlResultBO result = new ReimburseAmountControlResultBO();
        result.setOver(false);
        // Months come from a groupingBy map with no guaranteed order, so the reported month is the
        // first one found over its limit, not necessarily the earliest.
        for (Map.Entry<YearMonth, BigDecimal> entry : reimburseAmountPerMonth.entrySet()) {
            YearMonth yearMonth = entry.getKey();
            // Each month is checked on its own: only this bill's amounts of that month count, with
            // nothing carried over from other months.
            BigDecimal needReimburseAmount = entry.getValue();
            BigDecimal reimbursedAmout = getReimbursedAmountByMonth(companyId, userId, expenseItemId, currencyId, yearMonth, notInIds);
            BigDecimal reimburseLimitAmount = getReimburseLimitAmountByMonth(companyId, userId, expenseItemId, currencyId, yearMonth);
            // The month's limit minus what was already reimbursed in that month, leaving out the
            // bills in notInIds. Example: a limit of 300 with 120 reimbursed gives 180, so a bill
            // amount of 200 is over.
            BigDecimal balanceAmount = reimburseLimitAmount.subtract(reimbursedAmout);
            if (balanceAmount.compareTo(needReimburseAmount) < 0) {
                result.setOver(true);
                result.setBalanceAmount(balanceAmount);
                result.setTotalAmount(reimburseLimitAmount);
                result.setBalanceAmount(balanceAmount);
                result.setCurrencyId(currencyId);
                result.setExpenseItemId(expenseItemId);
                // The period text is the month number followed by the localized string loaded
                // under MonthlyControlServiceImpl_0, with no "1-" prefix since only that month
                // counts.
                result.setReimbursePeriod(String.format("%1$s%2$s", yearMonth.getMonthValue(), ResManager.loadKDString("\u6708", "MonthlyControlServiceImpl_0", "fi-er-business")));
                result.setReimUserOrDeptName(ReimburseControlUtils.getUserName(userId));
                result.setInTable(ReimburseAmountControlService.hasReimburseAmountData(companyId, userId, expenseItemId, currencyId,
                        Year.of(yearMonth.getYear())));
                // Stops at the first month found over its limit; the remaining months are not
                // checked.
                break;
            }
        }
        return result;
    }

    /**
     * Checks the department's reimbursement amounts against the monthly limits.
     *
     * @param companyId           company id
     * @param deptId              department id
     * @param expenseItemId       expense item id
     * @param currencyId          currency id
     * @param reimburseAmountBOs  amounts of the bill to check
     * @param notInIds            bill ids excluded from the reimbursed amount
     * @return the control result, filled in for the first month over the limit
     */
    @Override
    public ReimburseAmountControlResultBO validateDeptReim(Long companyId, Long deptId, Long expenseItemId, Long currencyId, List<ReimburseAmountBO> reimburseAmountBOs, List<Long> notInIds) {
        log.info(String.format("\u90e8\u95e8\u989d\u5ea6\u6309\u6708\u63a7\u5236: \u516c\u53f8:%d, \u90e8\u95e8:%d, \u8d39\u7528\u9879\u76ee:%d, \u5e01\u522b:%d, \u8fdb\u884c\u63a7\u5236\u7684\u8d39\u7528\u9879\u76ee\u4fe1\u606f:%s", companyId, deptId, expenseItemId, currencyId, JSON.toJSONString(reimburseAmountBOs)));

        // sum of the bill's amounts per month
        Map<YearMonth, BigDecimal> reimburseAmountPerMonth = reimburseAmountBOs.stream()
                .collect(Collectors.groupingBy(reimburseAmountBO -> YearMonth.from(reimburseAmountBO.getHappenDate()),
                        CollectorsUtil.summingBigDecimal(ReimburseAmountBO::getAmount)));
        // Same rules as validate: never null, months in no guaranteed order, stop at the first
        // month over the limit. The name comes from getOrgName of the department.
        ReimburseAmountControlResultBO result = new ReimburseAmountControlResultBO();
        result.setOver(false);
        for (Map.Entry<YearMonth, BigDecimal> entry : reimburseAmountPerMonth.entrySet()) {
            YearMonth yearMonth = entry.getKey();
            BigDecimal needReimburseAmount = entry.getValue();
            BigDecimal reimbursedAmout = getDeptReimbursedAmountByMonth(companyId, deptId, expenseItemId, currencyId, yearMonth, notInIds);
            BigDecimal reimburseLimitAmount = getDeptReimburseLimitAmountByMonth(companyId, deptId, expenseItemId, currencyId, yearMonth);
            BigDecimal balanceAmount = reimburseLimitAmount.subtract(reimbursedAmout);
            if (balanceAmount.compareTo(needReimburseAmount) < 0) {
                result.setOver(true);
                result.setBalanceAmount(balanceAmount);
                result.setTotalAmount(reimburseLimitAmount);
                result.setBalanceAmount(balanceAmount);
                result.setCurrencyId(currencyId);
                result.setExpenseItemId(expenseItemId);
                result.setReimbursePeriod(String.format("%1$s%2$s", yearMonth.getMonthValue(), ResManager.loadKDString("\u6708", "MonthlyControlServiceImpl_0", "fi-er-business")));
                result.setReimUserOrDeptName(ReimburseControlUtils.getOrgName(deptId));
                result.setInTable(ReimburseAmountControlService.hasDeptReimburseAmountData(companyId, deptId, expenseItemId, currencyId,
                        Year.of(yearMonth.getYear())));
                break;
            }
        }
        return result;
    }

    /**
     * Limit of the given month, multiplied by the release ratio for the current month.
     *
     * @param companyId     company id
     * @param userId        user id
     * @param expenseItemId expense item id
     * @param currencyId    currency id
     * @param yearMonth     month of the reimbursement
     * @return released limit
     */
    @Override
    public BigDecimal getReimburseLimitAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId,
                                                     YearMonth yearMonth) {
        // Scaling applies only when the given month is the current month and a release service is
        // set; every other month uses its full limit. Example: a limit of 200 with ratio 0.5 gives
        // 100.
        BigDecimal releaseRatio = BigDecimal.ONE;
        YearMonth currentYearMonth = YearMonth.from(ReimburseControlUtils.currentLocalDate());
        // only the current month is released partially
        if (currentYearMonth.equals(yearMonth) && amountFreedService != null){
            releaseRatio = amountFreedService.getHaveFreededAmount(companyId, expenseItemId);
        }
        // The map must hold an entry for this month; a missing one leaves amount null and the
        // multiply below throws NullPointerException.
        BigDecimal amount = getReimburseMonthlyAmountLimited(companyId, userId, expenseItemId, currencyId,
                Year.of(yearMonth.getYear())).get(yearMonth.getMonth());
        BigDecimal releaseAmount = amount.multiply(releaseRatio);
        return releaseAmount;
    }

    /**
     * Department limit of the given month.
     *
     * @param companyId     company id
     * @param deptId        department id
     * @param expenseItemId expense item id
     * @param currencyId    currency id
     * @param yearMonth     month of the reimbursement
     * @return limit of the month
     */
    @Override
    public BigDecimal getDeptReimburseLimitAmountByMonth(Long companyId, Long deptId, Long expenseItemId, Long currencyId, YearMonth yearMonth) {
        // Unlike the user limit, the department limit is never scaled by a release ratio.
        BigDecimal amount = getDeptReimburseMonthlyAmountLimited(companyId, deptId, expenseItemId, currencyId,
                Year.of(yearMonth.getYear())).get(yearMonth.getMonth());
        return amount;
    }

    /**
     * Amount the user has already reimbursed in the given month.
     *
     * @param companyId     company id
     * @param userId        user id
     * @param expenseItemId expense item id
     * @param currencyId    currency id
     * @param yearMonth     month of the reimbursement
     * @param notInIds      bill ids excluded from the sum
     * @return reimbursed amount
     **/
    @Override
    public BigDecimal getReimbursedAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId, YearMonth yearMonth, List<Long> notInIds) {
        // Both ends lie in the given month, so only amounts of that single month are summed.
        LocalDate beginDate = LocalDate.of(yearMonth.getYear(), yearMonth.getMonth(), 1);
        LocalDate endDate = yearMonth.atEndOfMonth();
        BigDecimal amount = getUserReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId, beginDate, endDate, notInIds);
        return amount;
    }

    /**
     * Amount the department has already reimbursed in the given month.
     *
     * @param companyId     company id
     * @param deptId        department id
     * @param expenseItemId expense item id
     * @param currencyId    currency id
     * @param yearMonth     month of the reimbursement
     * @param notInIds      bill ids excluded from the sum
     * @return reimbursed amount
     **/
    @Override
    public BigDecimal getDeptReimbursedAmountByMonth(Long companyId, Long deptId, Long expenseItemId, Long currencyId, YearMonth yearMonth, List<Long> notInIds) {
        LocalDate beginDate = LocalDate.of(yearMonth.getYear(), yearMonth.getMonth(), 1);
        LocalDate endDate = yearMonth.atEndOfMonth();
        BigDecimal amount = getDeptReimbursedAmountBetween(companyId, deptId, expenseItemId, currencyId, beginDate, endDate, notInIds);
        return amount;
    }

    public AmountFreedService getAmountFreedService() {
        return amountFreedService;
    }

    public void setAmountFreedService(AmountFreedService amountFreedService) {
        this.amountFreedService = amountFreedService;
    }

    /**
     * Audited reimbursed amount of the user in the given month.
     *
     * @param companyId     company id
     * @param userId        user id
     * @param expenseItemId expense item id
     * @param currencyId    currency id
     * @param yearMonth     month of the reimbursement
     * @return audited reimbursed amount
     */
    @Override
    public BigDecimal getAuditReimbursedAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId, YearMonth yearMonth) {
        LocalDate beginDate = LocalDate.of(yearMonth.getYear(), yearMonth.getMonth(), 1);
        LocalDate endDate = yearMonth.atEndOfMonth();
        return getAuditReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId, beginDate, endDate);
    }

    /**
     * Happen date period of the bills counted for the given month.
     *
     * @param yearMonth month of the reimbursement
     * @return "start" is the first day of the month, "end" the last day of the month
     */
    @Override
    public Map<String,LocalDate> getReimburseBillHappenDatePeriod(YearMonth yearMonth){
        LocalDate beginDate = LocalDate.of(yearMonth.getYear(), yearMonth.getMonth(), 1);
        LocalDate endDate = yearMonth.atEndOfMonth();
        Map<String,LocalDate> datePeriod = new HashMap<>(2);
        datePeriod.put("start",beginDate);
        datePeriod.put("end",endDate);
        return datePeriod;
    }


}
