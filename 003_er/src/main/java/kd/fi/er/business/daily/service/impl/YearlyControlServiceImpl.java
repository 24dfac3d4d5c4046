/*
 * Enforces a whole-year reimbursement limit for a user or a department, for one expense item and
 * currency. The validate methods group the incoming amounts by the year of their happen date. For
 * each year they compare the summed new amount with that year's limit minus what was already
 * reimbursed between the first and last day of that year. They stop at the first year that would
 * go over. Whatever month a caller passes, the ByMonth methods use only its year, so every month
 * of a year maps to the same limit, used amount and date window.
 */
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
import kd.fi.er.business.daily.service.ReimburseAmountControlService;
import kd.fi.er.business.daily.service.model.ReimburseAmountBO;
import kd.fi.er.business.daily.service.model.ReimburseAmountControlResultBO;
import kd.fi.er.business.utils.ReimburseControlUtils;

/**
 * <p>
 * 按年报销控制接口的实现，按单据涉及的每个年度分别控制全年额度
 * </p>
 */
public class YearlyControlServiceImpl implements ReimburseAmountControlService {

    /**
     * Shared logger, used by validate to log its input and by the limit lookups to log each year's
     * total limit.
     */
    private static final Log log = LogFactory.getLog(YearlyControlServiceImpl.class);

    /**
     * Returns null for an empty list, since the result is only built inside the loop. Otherwise it
     * returns the result of the first year found over, or of the last year checked when none is
     * over. Every item needs a non-null happen date, because the grouping reads it.
     */
    @Override
    public ReimburseAmountControlResultBO validate(Long companyId, Long userId, Long expenseItemId, Long currencyId,
                                                   List<ReimburseAmountBO> rawReimburseAmountBOs, List<Long> notInIds) {

        log.info(String.format("按年控制: 公司:%d, 用户:%d, 费用项目:%d, 币别:%d, 进行控制的费用项目信息:%s", companyId, userId,
                expenseItemId, currencyId, JSON.toJSONString(rawReimburseAmountBOs)));

        // 按发生日期所在年分组
        Map<Integer,List<ReimburseAmountBO>> reimburseAmountByYears = rawReimburseAmountBOs.stream()
                .collect(Collectors.groupingBy(obj -> obj.getHappenDate().getYear()));

        ReimburseAmountControlResultBO result = null;
        // 多个年报销情况，有超限的年度就返回该年度的超限信息
        for (Map.Entry<Integer, List<ReimburseAmountBO>> pair : reimburseAmountByYears.entrySet()) {
            List<ReimburseAmountBO> reimburseAmountBOs = pair.getValue();
            // Every item in the group has the map key's year, so the first item's year is enough.
            // January of that year then serves as the month argument for both lookups below.
            LocalDate startHappenDate = LocalDate.of(reimburseAmountBOs.get(0).getHappenDate().getYear(), 1, 1);
            // 当前年的已经使用的额度
            BigDecimal reimbursedAmount = this.getReimbursedAmountByMonth(companyId, userId, expenseItemId, currencyId, YearMonth.from(startHappenDate), notInIds);
            // 当前年的可报销总额度
            BigDecimal reimburseLimitAmount = this.getReimburseLimitAmountByMonth(companyId, userId, expenseItemId, currencyId, YearMonth.from(startHappenDate));
            // 需要扣减的额度
            BigDecimal needReimburseAmount = reimburseAmountBOs.stream().map(reimburseAmountBO -> (reimburseAmountBO.getAmount())).reduce((a,b) -> a.add(b)).orElse(BigDecimal.ZERO);
            // 还剩下的额度
            BigDecimal balanceAmount = reimburseLimitAmount.subtract(reimbursedAmount);
            // A fresh result is built for each year, replacing the previous one. It starts with
            // over false, that year's limit and balance, the fixed "1-12月" period label and the
            // user's name.
            result = new ReimburseAmountControlResultBO(false, reimburseLimitAmount, balanceAmount, currencyId, expenseItemId, ResManager.loadKDString("1-12月", "YearlyControlServiceImpl_0", "fi-er-business", new Object[0]), ReimburseControlUtils.getUserName(userId));

            // The comparison is strict. With a limit of 10000 and 9000 already used, a new total
            // of 1000 passes exactly, while 1000.01 marks the year over with a balance of 1000.
            if (balanceAmount.compareTo(needReimburseAmount) < 0) {
                result.setOver(true);
                result.setInTable(ReimburseAmountControlService.hasReimburseAmountData(companyId, userId, expenseItemId, currencyId, Year.of(startHappenDate.getYear())));
                break;
            }
            // Leaves over false for a year that fits, and the loop moves on to the next year. If
            // no year is over, the last year's figures are returned.
            result.setOver(false);
        }

        return result;
    }

    /**
     * Department variant, with the same grouping and per-year check, using department totals and
     * limits, the org name and the department data lookup. Like validate, it returns null for an
     * empty list.
     */
    @Override
    public ReimburseAmountControlResultBO validateDeptReim(Long companyId, Long deptId, Long expenseItemId, Long currencyId,
                                                           List<ReimburseAmountBO> rawReimburseAmountBOs, List<Long> notInIds) {

        log.info(String.format("部门额度按年控制: 公司:%d, 部门:%d, 费用项目:%d, 币别:%d, 进行控制的费用项目信息:%s", companyId, deptId,
                expenseItemId, currencyId, JSON.toJSONString(rawReimburseAmountBOs)));

        // 按发生日期所在年分组
        Map<Integer, List<ReimburseAmountBO>> reimburseAmountByYears = rawReimburseAmountBOs.stream()
                .collect(Collectors.groupingBy(obj -> obj.getHappenDate().getYear()));

        ReimburseAmountControlResultBO result = null;

        // 多个年报销情况，有超限的年度就返回该年度的超限信息
        for (Map.Entry<Integer, List<ReimburseAmountBO>> pair : reimburseAmountByYears.entrySet()) {
            List<ReimburseAmountBO> reimburseAmountBOs = pair.getValue();
            LocalDate startHappenDate = LocalDate.of(reimburseAmountBOs.get(0).getHappenDate().getYear(), 1, 1);
            // 当前年的已经使用的额度
            BigDecimal reimbursedAmount = this.getDeptReimbursedAmountByMonth(companyId, deptId, expenseItemId, currencyId, YearMonth.from(startHappenDate), notInIds);
            // 当前年的可报销总额度
            BigDecimal reimburseLimitAmount = this.getDeptReimburseLimitAmountByMonth(companyId, deptId, expenseItemId, currencyId, YearMonth.from(startHappenDate));
            // 需要扣减的额度
            BigDecimal needReimburseAmount = reimburseAmountBOs.stream().map(reimburseAmountBO -> (reimburseAmountBO.getAmount())).reduce((a,b) -> a.add(b)).orElse(BigDecimal.ZERO);
            // 还剩下的额度
            BigDecimal balanceAmount = reimburseLimitAmount.subtract(reimbursedAmount);
            result = new ReimburseAmountControlResultBO(false, reimburseLimitAmount, balanceAmount, currencyId, expenseItemId, ResManager.loadKDString("1-12月", "YearlyControlServiceImpl_0", "fi-er-business", new Object[0]), ReimburseControlUtils.getOrgName(deptId));
            // 存在超限
            if (balanceAmount.compareTo(needReimburseAmount) < 0) {
                // Here setInTable runs before setOver, the reverse of validate. Both happen before
                // the break, so the returned result is the same.
                result.setInTable(ReimburseAmountControlService.hasDeptReimburseAmountData(companyId, deptId, expenseItemId, currencyId, Year.of(startHappenDate.getYear())));
                result.setOver(true);
                break;
            }
            result.setOver(false);
        }

        return result;
    }

    /**
     * Only the year of yearMonth reaches the yearly limit lookup, so March and November of one
     * year give the same limit. The value is logged before it is returned.
     */
    @Override
    public BigDecimal getReimburseLimitAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId, YearMonth yearMonth) {
        BigDecimal reimburseLimitAmount = getReimbuseAmountLimitByYear(companyId, userId, expenseItemId, currencyId, Year.from(yearMonth));
        log.info(String.format("按年控制:公司:%d,用户:%d, 费用项目:%d, 币别:%d, 年月:%s, 当年总额度:%s",
                companyId, userId, expenseItemId, currencyId, yearMonth.toString(), reimburseLimitAmount));
        return reimburseLimitAmount;
    }

    @Override
    public BigDecimal getDeptReimburseLimitAmountByMonth(Long companyId, Long deptId, Long expenseItemId, Long currencyId, YearMonth yearMonth) {
        BigDecimal reimburseLimitAmount = getDeptReimbuseAmountLimitByYear(companyId, deptId, expenseItemId, currencyId, Year.from(yearMonth));
        log.info(String.format("按年控制:公司:%d,部门:%d, 费用项目:%d, 币别:%d, 年月:%s, 当年总额度:%s",
                companyId, deptId, expenseItemId, currencyId, yearMonth.toString(), reimburseLimitAmount));
        return reimburseLimitAmount;
    }

    /**
     * Sums department reimbursements from January 1 to December 31 of yearMonth's year, excluding
     * bills whose ids are in notInIds. The month itself is ignored.
     */
    @Override
    public BigDecimal getDeptReimbursedAmountByMonth(Long companyId, Long deptId, Long expenseItemId, Long currencyId, YearMonth yearMonth, List<Long> notInIds) {
        LocalDate startHappenDate = LocalDate.of(yearMonth.getYear(), 1, 1);
        LocalDate endHappenDate = LocalDate.of(yearMonth.getYear(), 12, 31);
        BigDecimal reimbursedAmount = this.getDeptReimbursedAmountBetween(companyId, deptId, expenseItemId, currencyId, startHappenDate,
                endHappenDate, notInIds);

        return reimbursedAmount;
    }

    /**
     * User counterpart of the department sum above, over the same full-year window.
     */
    @Override
    public BigDecimal getReimbursedAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId, YearMonth yearMonth, List<Long> notInIds) {
        LocalDate startHappenDate = LocalDate.of(yearMonth.getYear(), 1, 1);
        LocalDate endHappenDate = LocalDate.of(yearMonth.getYear(), 12, 31);
        // 当年已经使用的额度，排除 notInIds 中的单据
        BigDecimal reimbursedAmount = this.getUserReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId, startHappenDate,
                endHappenDate, notInIds);

        return reimbursedAmount;
    }

    /**
     * Uses the same full-year window as above but passes it to the audit total, which takes no
     * exclusion list.
     */
    @Override
    public BigDecimal getAuditReimbursedAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId, YearMonth yearMonth) {
        LocalDate startHappenDate = LocalDate.of(yearMonth.getYear(), 1, 1);
        LocalDate endHappenDate = LocalDate.of(yearMonth.getYear(), 12, 31);

        return this.getAuditReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId, startHappenDate, endHappenDate);
    }

    /**
     * Builds the same "start"/"end" map shape that the quarterly implementation reads from
     * ErCommonUtils.getQuarterPeriod, here spanning the whole year. Callers can therefore read
     * either implementation's period the same way.
     */
    @Override
    public Map<String, LocalDate> getReimburseBillHappenDatePeriod(YearMonth yearMonth) {
        LocalDate beginDate = LocalDate.of(yearMonth.getYear(), 1, 1);
        LocalDate endDate = LocalDate.of(yearMonth.getYear(), 12, 31);
        // Sized for exactly the two keys put below.
        Map<String, LocalDate> datePeriod = new HashMap<>(2);
        datePeriod.put("start", beginDate);
        datePeriod.put("end", endDate);
        return datePeriod;
    }
}
