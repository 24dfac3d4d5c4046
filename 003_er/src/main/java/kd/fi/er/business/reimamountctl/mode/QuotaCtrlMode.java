/*
 * Declares the operations every quota control mode provides, plus a default validate that checks a
 * pending claim month by month against a reimbursement count limit and an amount quota. validate
 * groups the pending amounts by year-month through the control method. For each month it writes
 * that month into the shared BO, counts reimbursed bills through the factory's mode, and compares
 * the claim with the remaining quota. The first failing month fills the result and stops the loop.
 */
package kd.fi.er.business.reimamountctl.mode;

import java.math.BigDecimal;
import java.time.Month;
import java.time.YearMonth;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.daily.service.model.ReimburseAmountControlResultBO;
import kd.fi.er.business.daily.service.model.ReimburseAmountDetailBean;
import kd.fi.er.business.reimamountctl.method.QuotaCtlMethodFactory;
import kd.fi.er.business.reimamountctl.method.QuotaCtlMethodService;
import kd.fi.er.business.reimamountctl.model.ExpItemAmountBO;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.utils.ReimburseControlUtils;

/**
 * 控制模式接口类
 */
public interface QuotaCtrlMode {
    /**
     * 按月校验报销次数和报销金额是否超出控制
     *
     * @param expItemAmountBOS 待校验的费用金额
     * @param quotaAmountBO 额度查询BO
     * @return ReimburseAmountControlResultBO - 校验结果
     */
    default ReimburseAmountControlResultBO validate(List<ExpItemAmountBO> expItemAmountBOS, QuotaAmountBO quotaAmountBO) {
        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory.get(quotaAmountBO.getCtrlMethod());
        // 按月份分组
        Map<YearMonth, BigDecimal> yearMonthAmount = quotaCtlMethodService.groupAmountDataByHappendate(expItemAmountBOS);
        // 校验
        QuotaCtrlMode quotaCtrlMode = QuotaCtrlModeFactory.getQuotaCtrlMode(quotaAmountBO);
        // The result starts as not over and stays so if every month passes or the loop stops on an
        // uncontrolled missing quota.
        ReimburseAmountControlResultBO result = new ReimburseAmountControlResultBO();
        result.setOver(false);
        // The loaded expense item is used only for its name in the count-limit message.
        DynamicObject expItem = BusinessDataServiceHelper.loadSingleFromCache(quotaAmountBO.getExpenseItemId(),
                "er_expenseitemedit",
                "isreimburseamountctl,reimctltype,reimburseamountctlmethod,name,reimburseamountctlcount");
        // Months are visited in the grouped map's iteration order; the quota and reimbursed
        // amounts below come from this instance, while the bill count comes from the factory's
        // mode.
        for (Map.Entry<YearMonth, BigDecimal> entry : yearMonthAmount.entrySet()) {
            YearMonth yearMonth = entry.getKey();
            BigDecimal amount = entry.getValue();
            // The month is set on the shared BO before each query, and after validate returns the
            // BO still holds the last month examined.
            quotaAmountBO.setHappenDate(yearMonth);

            // 校验报销次数
            List<ReimburseAmountDetailBean> reimbursedBills = quotaCtrlMode.getReimbursedBills(quotaAmountBO);
            // A count limit of 0 turns the count check off; otherwise the check fails once
            // existing bills reach the limit, before the pending claim is counted: limit 3 with 3
            // bills found is over. getCtrlCount must not be null here.
            if (quotaAmountBO.getCtrlCount().intValue() != 0
                    && reimbursedBills.size() >= quotaAmountBO.getCtrlCount().intValue()) {
                result.setOver(true);
                List<String> billNos = reimbursedBills.stream().map(e -> e.getBillno()).collect(Collectors.toList());
                String msg = String.format(
                        ResManager.loadKDString("%1$s已报销%2$s次（单号:%3$s），当前报销超出限制次数。",
                                "QuotaCtrlMode_0", "fi-er-business", new Object[0]),
                        ((OrmLocaleValue) expItem.get("name")).getDefaultItem(), String.valueOf(reimbursedBills.size()),
                        String.join(",", billNos));
                result.setSelfMsg(msg);
                break;
            }

            // 校验报销金额
            BigDecimal quotaAmount = getQuotaAmount(quotaAmountBO);
            // 如果额度为空，检查是否控制未设置额度需要控制
            if (quotaAmount == null && "2".equals(quotaAmountBO.getCtrlType())) {
                // A missing quota with control type "2" ends validation as not over and skips any
                // later months.
                result.setOver(false);
                break;
            }
            // Any other missing quota counts as zero, so a positive claim that month fails;
            // inTable records whether a quota was found.
            if (quotaAmount == null) {
                result.setInTable(false);
                quotaAmount = BigDecimal.ZERO;
            } else {
                result.setInTable(true);
            }

            // 2、获得该月已报销金额
            BigDecimal reimedAmount = getReimedAmount(quotaAmountBO);
            // 3、总额度-已报销金额=>剩余额度
            BigDecimal balanceAmount = quotaAmount.subtract(reimedAmount).max(BigDecimal.ZERO);

            // The month passes only when the balance covers the whole claimed amount: balance 300
            // allows 300 but not 301.
            if (balanceAmount.compareTo(amount) >= 0) {
                continue;
            }
            // On failure the result records totals, currency, item and the month number with a
            // localized suffix, and the loop then stops.
            result.setOver(true);
            result.setBalanceAmount(balanceAmount);
            result.setTotalAmount(quotaAmount);
            result.setBalanceAmount(balanceAmount);
            result.setCurrencyId(quotaAmountBO.getCurrencyId());
            result.setExpenseItemId(quotaAmountBO.getExpenseItemId());
            result.setReimbursePeriod(String.format("%1$s%2$s",
                    yearMonth.getMonthValue(),
                    ResManager.loadKDString("月", "QuotaCtrlMode_1", "fi-er-business", new Object[0])));
            // Only control modes "1" and "2" set the reimbursing user or department name; other
            // modes leave it unset.
            if ("1".equals(quotaAmountBO.getCtrlMode())) {
                // 个人
                result.setReimUserOrDeptName(ReimburseControlUtils.getUserName(quotaAmountBO.getUserOrDeptId()));
            }
            if ("2".equals(quotaAmountBO.getCtrlMode())) {
                // 部门
                result.setReimUserOrDeptName(ReimburseControlUtils.getOrgName(quotaAmountBO.getUserOrDeptId()));
            }
            break;
        }
        return result;
    }

    /**
     * 查询控制模式的月份额度
     *
     * @param quotaAmountBO 额度查询BO（仅部门和部门员工模式有用，如果是个人不用带上部门）
     * @return Map<Month, BigDecimal> - 月份对应的额度
     */
    Map<Month, BigDecimal> getMonthQuotaAmount(QuotaAmountBO quotaAmountBO);

    /**
     * 查询控制模式的总额度
     *
     * @param quotaAmountBO 额度查询BO（仅部门和部门员工模式有用，如果是个人不用带上部门）
     * @return BigDecimal - 控制模式的额度
     */
    BigDecimal getQuotaAmount(QuotaAmountBO quotaAmountBO);

    /**
     * 查询控制模式的已报销额度
     *
     * @param quotaAmountBO 额度查询BO（仅部门和部门员工模式有用，如果是个人不用带上部门）
     * @return BigDecimal - 控制模式的已报销额度
     */
    BigDecimal getReimedAmount(QuotaAmountBO quotaAmountBO);

    /**
     * 查询控制模式的额度余额
     *
     * @param quotaAmountBO 额度查询BO（仅部门和部门员工模式有用，如果是个人不用带上部门）
     * @return BigDecimal - 控制模式的额度余额
     */
    BigDecimal getBalanceAmount(QuotaAmountBO quotaAmountBO);

    /**
     * 获取已报销单据
     *
     * @param quotaAmountBO 额度查询BO（仅部门和部门员工模式有用，如果是个人不用带上部门）
     * @return List<ReimburseAmountDetailBean>
     */
    List<ReimburseAmountDetailBean> getReimbursedBills(QuotaAmountBO quotaAmountBO);
}
