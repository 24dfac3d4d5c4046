package kd.fi.er.business.daily.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Month;
import java.time.Year;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.amount.control.AmountFreedService;
import kd.fi.er.business.daily.service.ReimburseAmountControlService;
import kd.fi.er.business.daily.service.model.ReimburseAmountBO;
import kd.fi.er.business.daily.service.model.ReimburseAmountControlResultBO;
import kd.fi.er.business.utils.ReimburseControlUtils;

/**
 * Reimbursement amount control that accumulates the monthly limits from January of the year.
 */
public class AccumulateControlServiceImpl implements ReimburseAmountControlService {

    /**
     * Optional; when it is left null, getReimburseLimitAmountByMonth uses a release ratio of 1 for
     * every month.
     */
    private AmountFreedService amountFreedService;

    private static final Log log = LogFactory.getLog(AccumulateControlServiceImpl.class);

    /**
     * Checks the user's reimbursement amounts against the accumulated limits.
     *
     * @param companyId             company id
     * @param userId                user id
     * @param expenseItemId         expense item id
     * @param currencyId            currency id
     * @param rawReimburseAmountBOs amounts of the bill to check
     * @param notInIds              bill ids excluded from the reimbursed amount
     * @return the control result of the last checked month, or null if there was nothing to check
     */
    @Override
    public ReimburseAmountControlResultBO validate(Long companyId, Long userId, Long expenseItemId, Long currencyId,
                                                   List<ReimburseAmountBO> rawReimburseAmountBOs, List<Long> notInIds) {
        log.info(String.format("\u7d2f\u79ef\u63a7\u5236: \u516c\u53f8:%d, \u7528\u6237:%d, \u8d39\u7528\u9879\u76ee:%d, \u5e01\u522b:%d, \u8fdb\u884c\u63a7\u5236\u7684\u8d39\u7528\u9879\u76ee\u4fe1\u606f:%s", companyId, userId, expenseItemId, currencyId, JSON.toJSONString(rawReimburseAmountBOs)));
        // group by year, the accumulation starts again in every year
        Map<Integer, List<ReimburseAmountBO>> reimburseAmountByYears = rawReimburseAmountBOs.stream().collect(
                Collectors.groupingBy(obj -> obj.getHappenDate().getYear()));
        // Stays null when the input list is empty; otherwise it holds the result of the most
        // recently checked month.
        ReimburseAmountControlResultBO result = null;
        // Years come from a groupingBy map with no guaranteed order. When a bill spans several
        // years and passes, the returned result belongs to whichever year is visited last.
        for (Map.Entry<Integer, List<ReimburseAmountBO>> pair : reimburseAmountByYears.entrySet()) {
            List<ReimburseAmountBO> reimburseAmountBOs = pair.getValue();
            // amounts per month, in ascending month order
            TreeMap<YearMonth, List<BigDecimal>> reimbursePerMonth = reimburseAmountBOs.stream()
                    .collect(Collectors.groupingBy(reim -> YearMonth.from(reim.getHappenDate()), TreeMap::new,
                            Collectors.mapping(ReimburseAmountBO::getAmount, Collectors.toList())));
            // Running total of this bill's amounts in the months of this year that were already
            // checked; it restarts at zero for each year.
            BigDecimal currentBillReimedAmount = BigDecimal.ZERO;

            for (Map.Entry<YearMonth, List<BigDecimal>> reimMonth : reimbursePerMonth.entrySet()) {
                YearMonth happenYearMonth = reimMonth.getKey();
                BigDecimal reimAmountPerMonth = reimMonth.getValue().stream().reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                BigDecimal reimburseLimitAmount = getReimburseLimitAmountByMonth(companyId, userId, expenseItemId, currencyId, happenYearMonth);
                // This covers the whole calendar year of the month, so it is the same value for
                // every month of one year; only the limit grows from month to month.
                BigDecimal reimbursedAmount = getReimbursedAmountByMonth(companyId, userId, expenseItemId, currencyId, happenYearMonth, notInIds);
                // The month is checked together with the bill's earlier months of the year,
                // because the limit it is compared with is cumulative too. Example: bill amounts
                // of 50 in March and 80 in April give 50 for March and 130 for April.
                BigDecimal needReimburseAmount = reimAmountPerMonth.add(currentBillReimedAmount);
                BigDecimal balanceAmount = reimburseLimitAmount.subtract(reimbursedAmount);
                // The period text is "1-", then the month number, then the localized string loaded
                // under AccumulateControlServiceImpl_0. For April that is "1-4", naming the span
                // the limit covers.
                result = new ReimburseAmountControlResultBO(false, reimburseLimitAmount, balanceAmount, currencyId, expenseItemId, String.format("%1$s%2$s%3$s", "1-", happenYearMonth.getMonthValue(), ResManager.loadKDString("\u6708", "AccumulateControlServiceImpl_0", "fi-er-business")), ReimburseControlUtils.getUserName(userId));
                // The first month over its balance, in ascending order within the year, ends the
                // check; later months and later-visited years are not looked at.
                if (balanceAmount.compareTo(needReimburseAmount) < 0) {
                    result.setOver(true);
                    result.setInTable(ReimburseAmountControlService.hasReimburseAmountData(companyId, userId, expenseItemId, currencyId,
                            Year.of(happenYearMonth.getYear())));
                    return result;
                }
                result.setOver(false);
                // Added only after the month passed, since an over-limit month has already
                // returned above.
                currentBillReimedAmount = currentBillReimedAmount.add(reimAmountPerMonth);
            }
        }

        return result;
    }

    /**
     * Department counterpart of validate: same yearly grouping and cumulative check, but against
     * department limits and amounts, with no release ratio; the result carries getOrgName of the
     * department and is null for an empty list.
     */
    @Override
    public ReimburseAmountControlResultBO validateDeptReim(Long companyId, Long deptId, Long expenseItemId, Long currencyId, List<ReimburseAmountBO> rawReimburseAmountBOs, List<Long> notInIds) {
        log.info(String.format("\u90e8\u95e8\u989d\u5ea6\u7d2f\u79ef\u63a7\u5236: \u516c\u53f8:%d, \u90e8\u95e8:%d, \u8d39\u7528\u9879\u76ee:%d, \u5e01\u522b:%d, \u8fdb\u884c\u63a7\u5236\u7684\u8d39\u7528\u9879\u76ee\u4fe1\u606f:%s", companyId, deptId, expenseItemId, currencyId, JSON.toJSONString(rawReimburseAmountBOs)));
        // group by year, the accumulation starts again in every year
        Map<Integer,List<ReimburseAmountBO>> reimburseAmountByYears = rawReimburseAmountBOs.stream().collect(
                Collectors.groupingBy(obj -> obj.getHappenDate().getYear()));
        ReimburseAmountControlResultBO result = null;
        for (Map.Entry<Integer,List<ReimburseAmountBO>> pair : reimburseAmountByYears.entrySet()) {
            List<ReimburseAmountBO> reimburseAmountBOs = pair.getValue();
            // amounts per month, in ascending month order
            TreeMap<YearMonth, List<BigDecimal>> reimbursePerMonth = reimburseAmountBOs.stream()
                    .collect(Collectors.groupingBy(reim -> YearMonth.from(reim.getHappenDate()),TreeMap::new,
                            Collectors.mapping(ReimburseAmountBO::getAmount, Collectors.toList())));
            BigDecimal currentBillReimedAmount = BigDecimal.ZERO;
            for (Map.Entry<YearMonth, List<BigDecimal>> reimMonth : reimbursePerMonth.entrySet()) {
                YearMonth happenYearMonth = reimMonth.getKey();
                BigDecimal reimAmountPerMonth = reimMonth.getValue().stream().reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                BigDecimal reimburseLimitAmount = getDeptReimburseLimitAmountByMonth(companyId, deptId, expenseItemId, currencyId, happenYearMonth);
                BigDecimal reimbursedAmount = getDeptReimbursedAmountByMonth(companyId, deptId, expenseItemId, currencyId, happenYearMonth, notInIds);
                BigDecimal needReimburseAmount = reimAmountPerMonth.add(currentBillReimedAmount);
                BigDecimal balanceAmount = reimburseLimitAmount.subtract(reimbursedAmount);
                result = new ReimburseAmountControlResultBO(false, reimburseLimitAmount, balanceAmount, currencyId, expenseItemId, String.format("%1$s%2$s%3$s", "1-", happenYearMonth.getMonthValue(), ResManager.loadKDString("\u6708", "AccumulateControlServiceImpl_0", "fi-er-business")), ReimburseControlUtils.getOrgName(deptId));
                if (balanceAmount.compareTo(needReimburseAmount) < 0) {
                    result.setInTable(ReimburseAmountControlService.hasDeptReimburseAmountData(companyId,deptId,expenseItemId,currencyId,
                            Year.of(happenYearMonth.getYear())));
                    result.setOver(true);
                    return result;
                }
                result.setOver(false);
                currentBillReimedAmount = currentBillReimedAmount.add(reimAmountPerMonth);
            }
        }

        return result;
    }

    /**
     * Limit released up to the given month: the limits of the earlier months of the year plus
     * the month's own limit, multiplied by the release ratio for the current month.
     *
     * @param companyId     company id
     * @param userId        user id
     * @param expenseItemId expense item id
     * @param currencyId    currency id
     * @param yearMonth     month of the reimbursement
     * @return released limit
     */
    @Override
    public BigDecimal getReimburseLimitAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId, YearMonth yearMonth) {
        Map<Month, BigDecimal> reimburseMonthlyAmountLimited = getReimburseMonthlyAmountLimited(companyId, userId, expenseItemId, currencyId, Year.of(yearMonth.getYear()));
        // Sums the limits of the months strictly before the given one; for January nothing matches
        // and the sum is zero.
        BigDecimal reimburseLimitAmountBeforeYearMonth = reimburseMonthlyAmountLimited.entrySet().stream()
                .filter(entry -> entry.getKey().getValue() < yearMonth.getMonthValue())
                .map(entry -> entry.getValue()).reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO);
        // The map must hold an entry for this month; a missing one leaves this null and the
        // multiply below throws NullPointerException.
        BigDecimal yearMonthAmount = reimburseMonthlyAmountLimited.get(Month.from(yearMonth));
        YearMonth currentYearMonth = YearMonth.from(ReimburseControlUtils.currentLocalDate());
        BigDecimal releaseRatio = BigDecimal.ONE;
        // only the current month is released partially
        if (yearMonth.equals(currentYearMonth) && amountFreedService != null) {
            releaseRatio = amountFreedService.getHaveFreededAmount(companyId, expenseItemId);
        }

        BigDecimal releaseAmount = reimburseLimitAmountBeforeYearMonth.add(yearMonthAmount.multiply(releaseRatio));
        // The logged month span is floored at 1, so January logs "1-1" although the earlier-month
        // sum is zero.
        log.info(String.format("\u6309\u6708\u63a7\u5236:\u516c\u53f8:%d,\u7528\u6237:%d, \u8d39\u7528\u9879\u76ee:%d, \u5e01\u522b:%d, \u622a\u6b62\u5e74\u6708:%s, 1-%d\u6708\u91ca\u653e\u989d\u5ea6:%s, \u5f53\u6708\u5df2\u91ca\u653e\u989d\u5ea6:%s, \u91ca\u653e\u6bd4\u7387:%s",
                companyId, userId, expenseItemId, currencyId, yearMonth.toString(), Math.max(1, yearMonth.getMonthValue() - 1),
                reimburseLimitAmountBeforeYearMonth, yearMonthAmount.multiply(releaseRatio), releaseRatio));
        return releaseAmount;
    }

    /**
     * Department limit released up to the given month: the limits of the earlier months of the year
     * plus the month's own limit.
     *
     * @param companyId     company id
     * @param deptId        department id
     * @param expenseItemId expense item id
     * @param currencyId    currency id
     * @param yearMonth     month of the reimbursement
     * @return released limit
     */
    @Override
    public BigDecimal getDeptReimburseLimitAmountByMonth(Long companyId, Long deptId, Long expenseItemId, Long currencyId, YearMonth yearMonth) {
        Map<Month, BigDecimal> reimburseMonthlyAmountLimited = getDeptReimburseMonthlyAmountLimited(companyId, deptId, expenseItemId, currencyId, Year.of(yearMonth.getYear()));
        BigDecimal reimburseLimitAmountBeforeYearMonth = reimburseMonthlyAmountLimited.entrySet().stream()
                .filter(entry -> entry.getKey().getValue() < yearMonth.getMonthValue())
                .map(entry -> entry.getValue()).reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO);
        // The map must hold an entry for this month; a missing one leaves this null and the add
        // below throws NullPointerException.
        BigDecimal yearMonthAmount = reimburseMonthlyAmountLimited.get(Month.from(yearMonth));

        // Example with limits of 100 per month: June gives 500 + 100 = 600.
        BigDecimal releaseAmount = reimburseLimitAmountBeforeYearMonth.add(yearMonthAmount);
        log.info(String.format("\u6309\u6708\u63a7\u5236:\u516c\u53f8:%d,\u90e8\u95e8:%d, \u8d39\u7528\u9879\u76ee:%d, \u5e01\u522b:%d, \u622a\u6b62\u5e74\u6708:%s, 1-%d\u6708\u91ca\u653e\u989d\u5ea6:%s, \u5f53\u6708\u5df2\u91ca\u653e\u989d\u5ea6:%s",
                companyId, deptId, expenseItemId, currencyId, yearMonth.toString(), Math.max(1, yearMonth.getMonthValue() - 1),
                reimburseLimitAmountBeforeYearMonth, yearMonthAmount));
        return releaseAmount;
    }

    /**
     * Amount the user has already reimbursed in the whole year of the given month.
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
        // Spans the whole calendar year whatever the month, matching a limit that accumulates from
        // January onwards.
        LocalDate startHappenDate = LocalDate.of(yearMonth.getYear(), 1, 1);
        LocalDate lastDay = LocalDate.of(yearMonth.getYear(), 12, 31);
        BigDecimal reimbursedAmout = getUserReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId, startHappenDate, lastDay, notInIds);
        return reimbursedAmout;
    }

    /**
     * Amount the department has already reimbursed in the whole year of the given month.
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
        LocalDate startHappenDate = LocalDate.of(yearMonth.getYear(), 1, 1);
        LocalDate lastDay = LocalDate.of(yearMonth.getYear(), 12, 31);
        BigDecimal reimbursedAmout = getDeptReimbursedAmountBetween(companyId,deptId,expenseItemId,currencyId,startHappenDate,lastDay,notInIds);
        return reimbursedAmout;
    }

    public AmountFreedService getAmountFreedService() {
        return amountFreedService;
    }

    public void setAmountFreedService(AmountFreedService amountFreedService) {
        this.amountFreedService = amountFreedService;
    }

    /**
     * Audited reimbursed amount of the user in the whole year of the given month.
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
        LocalDate startHappenDate = LocalDate.of(yearMonth.getYear(), 1, 1);
        LocalDate lastDay = LocalDate.of(yearMonth.getYear(), 12, 31);
        return getAuditReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId, startHappenDate, lastDay);
    }

    /**
     * Happen date period of the bills counted for the given month.
     *
     * @param yearMonth month of the reimbursement
     * @return "start" is the first day of the year, "end" the last day of the month
     */
    @Override
    public Map<String,LocalDate> getReimburseBillHappenDatePeriod(YearMonth yearMonth){
        // Ends at the last day of the given month, not at the end of December as the
        // reimbursed-amount queries above do.
        LocalDate beginDate = LocalDate.of(yearMonth.getYear(), 1, 1);
        LocalDate endDate = yearMonth.atEndOfMonth();

        Map<String,LocalDate> datePeriod = new HashMap<>(2);
        datePeriod.put("start",beginDate);
        datePeriod.put("end",endDate);
        return datePeriod;
    }
}
