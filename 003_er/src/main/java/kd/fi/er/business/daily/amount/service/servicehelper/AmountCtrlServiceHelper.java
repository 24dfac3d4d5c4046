/*
 * Resolves the reimbursement-amount control service for an expense item and delegates personal and
 * department amount totals to it. Every public query method first calls
 * getAmountCtrlService4ExpenseItem. That method reads the item's control method from the cached
 * expense-item record and passes it to getAmountCtrlService4CtrlMethod. That method maps the
 * control-method string to an enum constant and looks the service up in
 * ReimburseAmountControlService.controlServiceMap. The class keeps no state, so the service is
 * resolved again on every call and no call order is required.
 */
package kd.fi.er.business.daily.amount.service.servicehelper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.daily.service.ReimburseAmountControlService;
import kd.fi.er.common.constant.ErExpenseItemConstant;

import org.apache.commons.lang3.StringUtils;

/**
 * @description  : 报销金额控制服务入口
 */
public class AmountCtrlServiceHelper {

    /**
     * 根据控制方式获取控制实例
     *
     * @return 控制实例
     */
    public static ReimburseAmountControlService getAmountCtrlService4CtrlMethod(String controlMethod) {
        // A null, empty or whitespace-only control method is replaced by the Accumulative value,
        // so an expense item with no configured method is handled by the accumulative service.
        controlMethod = StringUtils.defaultIfBlank(controlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Accumulative.getValue());
        ErExpenseItemConstant.ReimburseAmountCtlMethod ctrlMethodEnum = ErExpenseItemConstant.ReimburseAmountCtlMethod.getEnumByValue(controlMethod);

        // The result is whatever the shared map holds for the enum constant; Map.get returns null
        // when there is no entry for it.
        return ReimburseAmountControlService.controlServiceMap.get(ctrlMethodEnum);
    }

    /**
     * 获取费用类型控制实例
     */
    public static ReimburseAmountControlService getAmountCtrlService4ExpenseItem(Long expenseItemId) {
        // Only the control-method field is loaded, and it is read through the platform cache
        // rather than by a fresh database read.
        DynamicObject expenseItem = BusinessDataServiceHelper.loadSingleFromCache(
                expenseItemId,
                "er_expenseitemedit",
                "reimburseamountctlmethod"
        );

        // This may be null or blank for an item with no method set; the resolver below then falls
        // back to Accumulative.
        String controlMethod = expenseItem.getString("reimburseamountctlmethod");

        return getAmountCtrlService4CtrlMethod(controlMethod);
    }


    /**
     * 获取员工累计报销金额
     *
     * @param companyId    公司ID
     * @param userId       申请人ID
     * @param expenseItemId 费用类型
     * @param currencyId   费用币别
     * @param beginDate    开始日期
     * @param endDate      截止日期
     * @param excludeIds   排除的单据ID
     * @return 累计金额
     */
    public static BigDecimal getUserReimbursedAmountBetween(Long companyId,
                                                            Long userId,
                                                            Long expenseItemId,
                                                            Long currencyId,
                                                            LocalDate beginDate,
                                                            LocalDate endDate,
                                                            List<Long> excludeIds) {

        // The service is chosen from the expense item's own control method. All arguments,
        // including the excluded document IDs, are passed through unchanged.
        ReimburseAmountControlService amountControlService = getAmountCtrlService4ExpenseItem(expenseItemId);
        return amountControlService.getUserReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId, beginDate, endDate, excludeIds);
    }

    /**
     * 获取员工当前单据已使用的金额
     *
     * @param companyId    公司ID
     * @param userId       申请人ID
     * @param expenseItemId 费用类型
     * @param currencyId   费用币别
     * @param beginDate    开始日期
     * @param endDate      截止日期
     * @return 累计金额
     */
    public static BigDecimal getUserCurrentInReimbursedAmountBetween(Long companyId,
                                                                    Long userId,
                                                                    Long expenseItemId,
                                                                    Long currencyId,
                                                                    LocalDate beginDate,
                                                                    LocalDate endDate) {

        // Same resolution as the accumulative query, but the delegate returns only the amount used
        // by the current document, so no exclusion list is passed.
        ReimburseAmountControlService amountControlService = getAmountCtrlService4ExpenseItem(expenseItemId);
        return amountControlService.getCurrentInReimbursedAmountBetween(companyId, userId, expenseItemId, currencyId, beginDate, endDate);
    }

    /**
     * 获取部门累计报销金额
     *
     * @param companyId    公司ID
     * @param deptId       部门ID
     * @param expenseItemId 费用类型
     * @param currencyId   费用币别
     * @param beginDate    开始日期
     * @param endDate      截止日期
     * @param excludeIds   排除的单据ID
     * @return 累计金额
     */
    public static BigDecimal getDeptReimbursedAmountBetween(Long companyId,
                                                            Long deptId,
                                                            Long expenseItemId,
                                                            Long currencyId,
                                                            LocalDate beginDate,
                                                            LocalDate endDate,
                                                            List<Long> excludeIds) {

        // Department counterpart of the personal accumulative query: the service is resolved from
        // the expense item, then deptId replaces userId in the delegated call.
        ReimburseAmountControlService amountControlService = getAmountCtrlService4ExpenseItem(expenseItemId);
        return amountControlService.getDeptReimbursedAmountBetween(companyId, deptId, expenseItemId, currencyId, beginDate, endDate, excludeIds);
    }

    /**
     * 获取部门当前单据已使用的金额
     *
     * @param companyId    单据公司ID
     * @param deptId       部门ID
     * @param expenseItemId 费用类型
     * @param currencyId   费用币别
     * @param beginDate    开始日期
     * @param endDate      截止日期
     * @return 累计金额
     */
    public static BigDecimal getDeptCurrentInReimbursedAmountBetween(Long companyId,
                                                                     Long deptId,
                                                                     Long expenseItemId,
                                                                     Long currencyId,
                                                                     LocalDate beginDate,
                                                                     LocalDate endDate) {

        // Resolves the service from the expense item and asks it for the department amount held by
        // the current document within the date range.
        ReimburseAmountControlService amountControlService = getAmountCtrlService4ExpenseItem(expenseItemId);
        return amountControlService.getDeptCurrentInReimbursedAmountBetween(companyId, deptId, expenseItemId, currencyId, beginDate, endDate);
    }
}
