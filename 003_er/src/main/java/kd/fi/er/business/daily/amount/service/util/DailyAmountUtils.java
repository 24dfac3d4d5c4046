/*
 * Fetches personal and department reimbursement totals and their detail rows from services
 * supplied by ReimAmountServiceFactory, and turns every failure into a neutral result. Each public
 * method gets its service through getSingletonService, which logs and swallows any factory
 * exception and returns null. When the service is null, or the service returns null, an amount
 * method gives BigDecimal.ZERO and a detail method gives an empty list. Callers therefore never
 * receive null, and they cannot tell "no service" apart from "nothing used". The optional
 * otherParams map is passed to the service unchanged.
 */
package kd.fi.er.business.daily.amount.service.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.daily.amount.service.DeptReimAmountService;
import kd.fi.er.business.daily.amount.service.EmployeeReimAmountService;
import kd.fi.er.business.daily.amount.service.factory.ReimAmountServiceFactory;
import kd.fi.er.business.daily.service.model.ReimburseAmountDetailBean;

/**
 * 日常报销金额工具类(通过服务工厂获取服务)
 */
public class DailyAmountUtils {

    /**
     * Only getSingletonService writes to this logger, to record a factory failure before it is
     * turned into a null service.
     */
    private static Log logger = LogFactory.getLog(DailyAmountUtils.class);

    /**
     * 获取部门当前单据已使用的金额
     *
     * @return 已使用的金额
     */
    public static BigDecimal getDeptCurrentInReimbursedAmountBetween(Long companyId, Long deptId, Long expenseItemId, Long currencyId, LocalDate beginDate,
                                                                     LocalDate endDate, Map<String, Object> otherParams) {
        // A null here means the factory threw or supplied nothing; the method then skips the
        // service and returns zero.
        DeptReimAmountService deptReimAmountService = DailyAmountUtils.getSingletonService(DeptReimAmountService.class);
        if (deptReimAmountService != null) {
            BigDecimal exAmount = deptReimAmountService.getDeptCurrentInReimbursedAmountBetween(companyId, deptId, expenseItemId, currencyId, beginDate, endDate, otherParams);
            // A null amount from the service is also treated as zero, so the result is never null.
            if (exAmount != null) {
                return exAmount;
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * 获取部门累计报销或占用的金额
     *
     * @return 已使用的金额
     */
    public static BigDecimal getDeptReimbursedAmountBetween(Long companyId, Long deptId, Long expenseItemId, Long currencyId, LocalDate beginDate,
                                                            LocalDate endDate, List<Long> notInIds, Map<String, Object> otherParams) {
        // The department service receives notInIds unchanged, letting the caller exclude documents
        // (for example the one being edited) from the total.
        DeptReimAmountService deptReimAmountService = DailyAmountUtils.getSingletonService(DeptReimAmountService.class);
        if (deptReimAmountService != null) {
            BigDecimal exAmount = deptReimAmountService.getDeptReimbursedAmountBetween(companyId, deptId, expenseItemId, currencyId, beginDate, endDate,
                    notInIds, otherParams);
            // If the service is present but returns null, the zero fallback below applies, just as
            // it does when there is no service.
            if (exAmount != null) {
                return exAmount;
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * 获取当前单据个人已使用的金额
     *
     * @return 已使用的金额
     */
    public static BigDecimal getEmployeeCurrentInReimbursedAmountBetween(Long companyId,
                                                                         Long userId,
                                                                         Long expenseItemId,
                                                                         Long currencyId,
                                                                         LocalDate beginDate,
                                                                         LocalDate endDate,
                                                                         Map<String, Object> otherParams) {

        // Personal counterpart of the department current-document query, fetched from the same
        // factory under EmployeeReimAmountService.
        EmployeeReimAmountService employeeReimAmountService = DailyAmountUtils.getSingletonService(EmployeeReimAmountService.class);
        if (employeeReimAmountService != null) {
            BigDecimal exAmount = employeeReimAmountService.getEmployeeCurrentInReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId, beginDate,
                    endDate, otherParams);
            // A null from the service falls through to zero, so callers can add the result without
            // a null check.
            if (exAmount != null) {
                return exAmount;
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * 获取个人累计占用的金额
     *
     * @return 已使用的金额
     */
    public static BigDecimal getEmployeeReimbursedAmountBetween(Long companyId, Long userId, Long expenseItemId, Long currencyId, LocalDate beginDate,
                                                                LocalDate endDate, List<Long> notInIds, Map<String, Object> otherParams) {

        // Returns the employee's accumulated amount excluding notInIds; a missing service or a
        // null result both yield zero.
        EmployeeReimAmountService employeeReimAmountService = DailyAmountUtils.getSingletonService(EmployeeReimAmountService.class);
        if (employeeReimAmountService != null) {
            BigDecimal exAmount = employeeReimAmountService.getEmployeeReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId, beginDate, endDate,
                    notInIds, otherParams);
            if (exAmount != null) {
                return exAmount;
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * 获取个人使用的金额明细
     *
     * @return 已使用的金额明细
     */
    public static List<ReimburseAmountDetailBean> getEmployeeReimbursedAmountDetailBetween(Long companyId, Long userId, Long expenseItemId, Long currencyId, LocalDate beginDate,
                                                                                           LocalDate endDate, List<Long> notInIds, Map<String, Object> otherParams) {

        // Detail rows for the employee come from the same service as the totals; a missing service
        // gives an empty list.
        EmployeeReimAmountService employeeReimAmountService = DailyAmountUtils.getSingletonService(EmployeeReimAmountService.class);
        if (employeeReimAmountService != null) {
            List<ReimburseAmountDetailBean> employeeReimbursedAmountDetailBetween = employeeReimAmountService.getEmployeeReimbursedAmountDetailBetween(companyId, userId,
                    expenseItemId, currencyId, beginDate, endDate, notInIds, otherParams);
            // A null detail list from the service is replaced by Collections.emptyList(), which is
            // immutable, so callers must copy it before adding rows.
            if (employeeReimbursedAmountDetailBetween != null) {
                return employeeReimbursedAmountDetailBetween;
            }
        }
        return Collections.emptyList();
    }

    /**
     * 获取部门使用的金额明细
     *
     * @return 已使用的金额明细
     */
    public static List<ReimburseAmountDetailBean> getDeptReimbursedAmountDetailBetween(Long companyId, Long deptId, Long expenseItemId, Long currencyId, LocalDate beginDate,
                                                                                       LocalDate endDate, List<Long> notInIds, Map<String, Object> otherParams) {

        // Department detail rows follow the same fallback: a missing service or a null list
        // becomes an immutable empty list.
        DeptReimAmountService deptReimAmountService = DailyAmountUtils.getSingletonService(DeptReimAmountService.class);
        if (deptReimAmountService != null) {
            List<ReimburseAmountDetailBean> deptReimbursedAmountDetailBetween = deptReimAmountService.getDeptReimbursedAmountDetailBetween(companyId,
                    deptId, expenseItemId, currencyId, beginDate, endDate, notInIds, otherParams);
            if (deptReimbursedAmountDetailBetween != null) {
                return deptReimbursedAmountDetailBetween;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Any Exception from the factory is logged and turned into null, so a factory failure never
     * propagates; each public method then returns its zero or empty fallback.
     */
    private static <T> T getSingletonService(Class<T> clazz) {
        T t = null;
        try {
            t = ReimAmountServiceFactory.getSingletonService(clazz);
        } catch (Exception e) {
            logger.error(e);
        }
        return t;
    }

}
