/*
 * Contract for reimbursement quota control. Each control method's implementation supplies the
 * abstract per-period methods, while default and static helpers read quota and reimbursed amounts.
 * Quota rows come cached from the employee or department quota table, filtered by year and
 * auditstatus '1'. A missing row or field reads as zero. Reimbursed amounts go through a
 * QuotaAmountBO into EmpQuotaCtrlMode or DeptQuotaCtrlMode, using company-level control currency
 * and bill lists. Audited amounts are summed directly from daily reimbursement bill entries.
 * controlServiceMap picks the implementation for a control method.
 */
package kd.fi.er.business.daily.service;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Month;
import java.time.Year;
import java.time.YearMonth;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.amount.control.impl.AmountFreedImpl;
import kd.fi.er.business.daily.amount.service.util.DailyAmountUtils;
import kd.fi.er.business.daily.service.impl.AccumulateControlServiceImpl;
import kd.fi.er.business.daily.service.impl.MonthlyControlServiceImpl;
import kd.fi.er.business.daily.service.impl.QuarterlyControlServiceImpl;
import kd.fi.er.business.daily.service.impl.YearlyControlServiceImpl;
import kd.fi.er.business.daily.service.model.ReimburseAmountBO;
import kd.fi.er.business.daily.service.model.ReimburseAmountControlResultBO;
import kd.fi.er.business.reimamountctl.mode.DeptQuotaCtrlMode;
import kd.fi.er.business.reimamountctl.mode.EmpQuotaCtrlMode;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.reimamountctl.utils.QuotaCtrlUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.constant.ErExpenseItemConstant.ReimburseAmountCtlMethod;

/**
 * 报销额度控制服务：每种控制方式（累计、按月、按季、按年）一个实现。
 * 个人额度取报销额度表（er_reimburseamount），部门额度取部门报销控制表（er_dept_reimctl），
 * 已报销金额取各报销单及扩展服务
 */
public interface ReimburseAmountControlService {

    /**
     * 额度控制的日志
     */
    Log log = LogFactory.getLog(ReimburseAmountControlService.class);

    /**
     * 个人额度表
     */
    String EMP_QUOTA_TABLE = "er_reimburseamount";

    /**
     * 部门额度表
     */
    String DEPT_QUOTA_TABLE = "er_dept_reimctl";

    /**
     * 额度表中的额度字段
     */
    String QUOTA_FIELDS = "month1,month2,month3,month4,month5,month6,month7,month8,month9,month10,month11,month12,"
            + "quarter1,quarter2,quarter3,quarter4,totalamount";

    /**
     * 已审核的单据状态
     */
    List<String> AUDITED_BILL_STATUS = Collections.unmodifiableList(java.util.Arrays.asList("C", "E", "F", "G", "I"));

    /**
     * 控制方式对应的服务
     */
    Map<ReimburseAmountCtlMethod, ReimburseAmountControlService> controlServiceMap = ServiceMapHolder.create();

    /**
     * 校验个人报销金额是否超过额度
     */
    ReimburseAmountControlResultBO validate(Long companyId, Long userId, Long expenseItemId, Long currencyId,
            List<ReimburseAmountBO> reimburseAmountBOs, List<Long> notInIds);

    /**
     * 校验部门报销金额是否超过额度
     */
    ReimburseAmountControlResultBO validateDeptReim(Long companyId, Long deptId, Long expenseItemId, Long currencyId,
            List<ReimburseAmountBO> reimburseAmountBOs, List<Long> notInIds);

    /**
     * 个人在该年月（所在控制期间）的可用额度
     */
    BigDecimal getReimburseLimitAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId,
            YearMonth yearMonth);

    /**
     * 部门在该年月（所在控制期间）的可用额度
     */
    BigDecimal getDeptReimburseLimitAmountByMonth(Long companyId, Long deptId, Long expenseItemId, Long currencyId,
            YearMonth yearMonth);

    /**
     * 个人在该年月所在控制期间已报销的金额
     */
    BigDecimal getReimbursedAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId,
            YearMonth yearMonth, List<Long> notInIds);

    /**
     * 部门在该年月所在控制期间已报销的金额
     */
    BigDecimal getDeptReimbursedAmountByMonth(Long companyId, Long deptId, Long expenseItemId, Long currencyId,
            YearMonth yearMonth, List<Long> notInIds);

    /**
     * 个人在该年月所在控制期间已审核的报销金额
     */
    BigDecimal getAuditReimbursedAmountByMonth(Long companyId, Long userId, Long expenseItemId, Long currencyId,
            YearMonth yearMonth);

    /**
     * 该年月所在控制期间的起止日期（start、end）
     */
    Map<String, LocalDate> getReimburseBillHappenDatePeriod(YearMonth yearMonth);

    /**
     * 个人在该年月的可用余额：可用额度 - 已报销金额，不小于 0
     */
    default BigDecimal getReimburseBalanceAmount(Long companyId, Long userId, Long expenseItemId, Long currencyId,
            YearMonth yearMonth, List<Long> notInIds) {
        // Both amounts come from the implementing class for the same yearMonth, so the control
        // method decides which period they cover.
        BigDecimal limit = getReimburseLimitAmountByMonth(companyId, userId, expenseItemId, currencyId, yearMonth);
        BigDecimal reimbursed = getReimbursedAmountByMonth(companyId, userId, expenseItemId, currencyId, yearMonth,
                notInIds);
        // An overspent balance is clipped to zero: a limit of 1000 with 1200 reimbursed gives 0,
        // not -200.
        return limit.subtract(reimbursed).max(BigDecimal.ZERO);
    }

    // ---------------------------------------------------------------- 额度

    /**
     * 个人每月额度，没有额度时为 0
     */
    default Map<Month, BigDecimal> getReimburseMonthlyAmountLimited(Long companyId, Long userId, Long expenseItemId,
            Long currencyId, Year year) {
        // A missing quota row still yields all twelve months, each zero, so callers can look up
        // any Month without a null check.
        return monthAmounts(queryEmpQuota(companyId, userId, expenseItemId, currencyId, year));
    }

    /**
     * 部门每月额度，没有额度时为 0
     */
    default Map<Month, BigDecimal> getDeptReimburseMonthlyAmountLimited(Long companyId, Long deptId, Long expenseItemId,
            Long currencyId, Year year) {
        // The department lookup takes no company: companyId is accepted, but only dept, item,
        // currency and year select the row.
        return monthAmounts(queryDeptQuota(deptId, expenseItemId, currencyId, year));
    }

    /**
     * 个人在该年月所在季度的额度
     */
    default BigDecimal getReimburseQuarterlyAmountLimited(Long companyId, Long userId, Long expenseItemId,
            Long currencyId, YearMonth yearMonth) {
        // The year of yearMonth selects the quota row and its month selects the quarter field, as
        // quarterAmount shows.
        return quarterAmount(queryEmpQuota(companyId, userId, expenseItemId, currencyId, Year.from(yearMonth)),
                yearMonth);
    }

    /**
     * 部门在该年月所在季度的额度
     */
    default BigDecimal getDeptReimburseQuarterlyAmountLimited(Long companyId, Long deptId, Long expenseItemId,
            Long currencyId, YearMonth yearMonth) {
        return quarterAmount(queryDeptQuota(deptId, expenseItemId, currencyId, Year.from(yearMonth)), yearMonth);
    }

    /**
     * 个人全年额度
     */
    default BigDecimal getReimbuseAmountLimitByYear(Long companyId, Long userId, Long expenseItemId, Long currencyId,
            Year year) {
        // A missing row and an empty totalamount both read as 0 here. hasReimburseAmountData is
        // what tells a year without quota from a zero quota.
        return amount(queryEmpQuota(companyId, userId, expenseItemId, currencyId, year), "totalamount");
    }

    /**
     * 部门全年额度
     */
    default BigDecimal getDeptReimbuseAmountLimitByYear(Long companyId, Long deptId, Long expenseItemId,
            Long currencyId, Year year) {
        // As in the other department lookups, companyId plays no part in finding the row.
        return amount(queryDeptQuota(deptId, expenseItemId, currencyId, year), "totalamount");
    }

    /**
     * 个人该年是否维护了额度
     */
    static boolean hasReimburseAmountData(Long companyId, Long userId, Long expenseItemId, Long currencyId, Year year) {
        // True as soon as a row with auditstatus '1' exists for the year, even if all its amount
        // fields are empty.
        return queryEmpQuota(companyId, userId, expenseItemId, currencyId, year) != null;
    }

    /**
     * 部门该年是否维护了额度
     */
    static boolean hasDeptReimburseAmountData(Long companyId, Long deptId, Long expenseItemId, Long currencyId,
            Year year) {
        return queryDeptQuota(deptId, expenseItemId, currencyId, year) != null;
    }

    // ---------------------------------------------------------------- 已报销金额

    /**
     * 个人在日期范围内已报销（含报销中）的金额：各报销单按公司参数统计，加上扩展服务的金额
     */
    default BigDecimal getUserReimbursedAmountBetween(Long companyId, Long userId, Long expenseItemId, Long currencyId,
            LocalDate beginDate, LocalDate endDate, List<Long> notInIds) {
        // The control currency and the controlled bill list are company system parameters, so the
        // same employee can be counted against different bills in different companies.
        QuotaAmountBO quotaAmountBO = quotaAmountBO(companyId, userId, expenseItemId, currencyId, beginDate, endDate,
                notInIds, SystemParamterUtil.getPersonCtlCurrency(companyId));
        quotaAmountBO.setEmpCtlBill(SystemParamterUtil.getEmpCltBillList(companyId));
        // A new EmpQuotaCtrlMode is created on each call and does the summing from the filled
        // QuotaAmountBO.
        return new EmpQuotaCtrlMode().getReimedAmount(quotaAmountBO);
    }

    /**
     * 部门在日期范围内已报销（含报销中）的金额
     */
    default BigDecimal getDeptReimbursedAmountBetween(Long companyId, Long deptId, Long expenseItemId, Long currencyId,
            LocalDate beginDate, LocalDate endDate, List<Long> notInIds) {
        // The department path reads the department-level currency and bill list instead of the
        // person-level ones.
        QuotaAmountBO quotaAmountBO = quotaAmountBO(companyId, deptId, expenseItemId, currencyId, beginDate, endDate,
                notInIds, SystemParamterUtil.getDeptCtlCurrency(companyId));
        quotaAmountBO.setDeptCtlBill(SystemParamterUtil.getDeptCltBillList(companyId));
        return new DeptQuotaCtrlMode().getReimedAmount(quotaAmountBO);
    }

    /**
     * 个人当前单据已占用的金额（由扩展服务提供）
     */
    default BigDecimal getCurrentInReimbursedAmountBetween(Long companyId, Long userId, Long expenseItemId,
            Long currencyId, LocalDate beginDate, LocalDate endDate) {
        // An empty map goes in as the last argument, and the result comes wholly from
        // DailyAmountUtils.
        return DailyAmountUtils.getEmployeeCurrentInReimbursedAmountBetween(companyId, userId, expenseItemId,
                currencyId, beginDate, endDate, new HashMap<>(0));
    }

    /**
     * 部门当前单据已占用的金额（由扩展服务提供）
     */
    default BigDecimal getDeptCurrentInReimbursedAmountBetween(Long companyId, Long deptId, Long expenseItemId,
            Long currencyId, LocalDate beginDate, LocalDate endDate) {
        return DailyAmountUtils.getDeptCurrentInReimbursedAmountBetween(companyId, deptId, expenseItemId, currencyId,
                beginDate, endDate, new HashMap<>(0));
    }

    /**
     * 个人在日期范围内已审核的费用报销金额（按报销人、费用项目、分录币别统计）
     */
    default BigDecimal getAuditReimbursedAmountBetween(Long companyId, Long userId, Long expenseItemId,
            Long currencyId, LocalDate beginDate, LocalDate endDate) {
        // Status, company and the four expense entry conditions are ANDed. Both ends of the happen
        // date range are inclusive, converted from LocalDate through ErCommonUtils.
        QFilter filter = new QFilter("billstatus", "in", AUDITED_BILL_STATUS)
                .and(new QFilter("company", "=", companyId))
                .and(new QFilter("expenseentryentity.reimburser", "=", userId))
                .and(new QFilter("expenseentryentity.expenseitem", "=", expenseItemId))
                .and(new QFilter("expenseentryentity.entrycurrency", "=", currencyId))
                .and(new QFilter("expenseentryentity.happendate", ">=", ErCommonUtils.getDateFromLocalDate(beginDate)))
                .and(new QFilter("expenseentryentity.happendate", "<=", ErCommonUtils.getDateFromLocalDate(endDate)));
        // Sums expeapproveamount over all returned rows starting from zero, so no matching bill
        // gives 0.
        return QueryServiceHelper.query("er_dailyreimbursebill", "id,expenseentryentity.expeapproveamount",
                new QFilter[]{filter}).stream()
                .map(row -> row.getBigDecimal("expenseentryentity.expeapproveamount"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    // ---------------------------------------------------------------- 内部

    private static QuotaAmountBO quotaAmountBO(Long companyId, Long userOrDeptId, Long expenseItemId, Long currencyId,
            LocalDate beginDate, LocalDate endDate, List<Long> notInIds, String ctrlCurrency) {
        // Shared by the person and department paths; userOrDeptId holds whichever id the caller
        // passes.
        QuotaAmountBO quotaAmountBO = new QuotaAmountBO();
        quotaAmountBO.setCompanyId(companyId);
        quotaAmountBO.setUserOrDeptId(userOrDeptId);
        QuotaCtrlUtil.genQuotaExpItem(quotaAmountBO, expenseItemId);
        // currencyId fills both of the last two currency arguments, next to the control currency
        // setting.
        QuotaCtrlUtil.genQuotaCurrency(quotaAmountBO, ctrlCurrency, currencyId, currencyId);
        // The happen month comes from beginDate alone, while the whole range is stored as the
        // period.
        quotaAmountBO.setHappenDate(YearMonth.from(beginDate));
        quotaAmountBO.setHappenDatePeriod(beginDate, endDate);
        quotaAmountBO.setNotInIds(notInIds);
        return quotaAmountBO;
    }

    private static DynamicObject queryEmpQuota(Long companyId, Long userId, Long expenseItemId, Long currencyId, Year year) {
        // Placeholders bind in order: company, employee, item, currency, year. dateyear is
        // compared as text, hence String.valueOf.
        QFilter filter = QFilter.of("company=? and employee=? and expenseitem=? and currency=? and dateyear=? and auditstatus='1'",
                companyId, userId, expenseItemId, currencyId, String.valueOf(year.getValue()));
        // Only the quota fields are loaded. When no row matches the result is null, and every
        // caller above turns that into zero or false.
        return BusinessDataServiceHelper.loadSingleFromCache(EMP_QUOTA_TABLE, QUOTA_FIELDS, new QFilter[]{filter});
    }

    private static DynamicObject queryDeptQuota(Long deptId, Long expenseItemId, Long currencyId, Year year) {
        // Same as queryEmpQuota, but without the company and employee conditions.
        QFilter filter = QFilter.of("dept=? and expenseitem=? and currency=? and dateyear=? and auditstatus='1'",
                deptId, expenseItemId, currencyId, String.valueOf(year.getValue()));
        return BusinessDataServiceHelper.loadSingleFromCache(DEPT_QUOTA_TABLE, QUOTA_FIELDS, new QFilter[]{filter});
    }

    private static Map<Month, BigDecimal> monthAmounts(DynamicObject quota) {
        // An EnumMap keeps the months in calendar order when iterated.
        Map<Month, BigDecimal> amounts = new EnumMap<>(Month.class);
        for (Month month : Month.values()) {
            // Month.getValue runs from 1 to 12, matching the field names month1 to month12.
            amounts.put(month, amount(quota, "month" + month.getValue()));
        }
        return amounts;
    }

    private static BigDecimal quarterAmount(DynamicObject quota, YearMonth yearMonth) {
        // Integer division maps months to quarters: March gives (3+2)/3 = 1, April gives (4+2)/3 =
        // 2 and December gives (12+2)/3 = 4.
        return amount(quota, "quarter" + ((yearMonth.getMonthValue() + 2) / 3));
    }

    private static BigDecimal amount(DynamicObject quota, String field) {
        // A null row and a null field both become zero.
        if (quota == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal amount = quota.getBigDecimal(field);
        return amount == null ? BigDecimal.ZERO : amount;
    }

    /**
     * 控制方式对应服务的创建（按月、累计的可用额度按额度释放规则释放）
     */
    final class ServiceMapHolder {

        private ServiceMapHolder() {
        }

        /**
         * Built once, when the interface's controlServiceMap is initialized, so every caller
         * shares these instances.
         */
        static Map<ReimburseAmountCtlMethod, ReimburseAmountControlService> create() {
            Map<ReimburseAmountCtlMethod, ReimburseAmountControlService> services = new EnumMap<>(
                    ReimburseAmountCtlMethod.class);
            AccumulateControlServiceImpl accumulate = new AccumulateControlServiceImpl();
            accumulate.setAmountFreedService(new AmountFreedImpl());
            MonthlyControlServiceImpl monthly = new MonthlyControlServiceImpl();
            monthly.setAmountFreedService(new AmountFreedImpl());
            // Monthly and MonthlyAndIndex map to the same instance. Only the accumulative and
            // monthly services get an AmountFreedImpl; quarterly and yearly are built without one.
            services.put(ReimburseAmountCtlMethod.Accumulative, accumulate);
            services.put(ReimburseAmountCtlMethod.Monthly, monthly);
            services.put(ReimburseAmountCtlMethod.MonthlyAndIndex, monthly);
            services.put(ReimburseAmountCtlMethod.Quarterly, new QuarterlyControlServiceImpl());
            services.put(ReimburseAmountCtlMethod.Yearly, new YearlyControlServiceImpl());
            // The map is read-only, and a control method not put here looks up as null.
            return Collections.unmodifiableMap(services);
        }
    }
}
