/*
 * Computes a department's reimbursement quota, the amount it has already reimbursed, and the
 * balance left, for one company, expense item and currency. Quota figures come from the department
 * quota query service. Reimbursed totals and bill lists always include two extension sources: the
 * daily-amount utility and the dynamic extension helper. When the standard quota query switch is
 * on, they also include the expense, travel and public reimbursement services selected by the BO's
 * department bill list. getBalanceAmount chains getQuotaAmount and getReimedAmount, and both
 * reimbursed methods derive their date window from the BO's control method.
 */
package kd.fi.er.business.reimamountctl.mode;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Month;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.fi.er.business.daily.amount.service.util.DailyAmountUtils;
import kd.fi.er.business.daily.service.model.ReimburseAmountDetailBean;
import kd.fi.er.business.ext.enums.ErExtcaseEnum;
import kd.fi.er.business.ext.helper.ErExtHelper;
import kd.fi.er.business.reimamountctl.method.QuotaCtlMethodFactory;
import kd.fi.er.business.reimamountctl.method.QuotaCtlMethodService;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.reimamountctl.quota.DeptQuotaQueryServiceImpl;
import kd.fi.er.business.reimamountctl.quota.QuotaQueryService;
import kd.fi.er.business.reimamountctl.reimed.ExpenseReimedQueryServiceImpl;
import kd.fi.er.business.reimamountctl.reimed.PublicExpenseReimedQueryServiceImpl;
import kd.fi.er.business.reimamountctl.reimed.ReimedQueryService;
import kd.fi.er.business.reimamountctl.reimed.TripReimedQueryServiceImpl;
import kd.fi.er.business.utils.ErStdConfig;

/**
 * 部门控制模式类
 *
 */
public class DeptQuotaCtrlMode implements QuotaCtrlMode {
    /**
     * Delegates to a new department quota query service; the returned map is keyed by calendar
     * month alone, with no year.
     */
    @Override
    public Map<Month, BigDecimal> getMonthQuotaAmount(QuotaAmountBO quotaAmountBO) {
        QuotaQueryService deptQuotaQueryService = new DeptQuotaQueryServiceImpl();
        Map<Month, BigDecimal> deptMonthQuotaAmount = deptQuotaQueryService.getDeptMonthQuotaAmount(quotaAmountBO);
        return deptMonthQuotaAmount;
    }

    /**
     * A null from the query service is passed straight back, which getBalanceAmount and the
     * interface's validate treat as "no quota found" rather than as zero.
     */
    @Override
    public BigDecimal getQuotaAmount(QuotaAmountBO quotaAmountBO) {
        QuotaQueryService deptQuotaQueryService = new DeptQuotaQueryServiceImpl();
        BigDecimal quotaAmount = deptQuotaQueryService.getDeptQuotaAmount(quotaAmountBO);
        if (quotaAmount == null) {
            return null;
        }
        return quotaAmount;
    }

    /**
     * Extension amounts always count, and standard bill queries are added only when the switch is
     * on. Example: daily extension 100, dynamic extension 50, switch on, bill list ["1","2"] with
     * 300 from expense and 200 from travel gives 650; with the switch off the same input gives
     * 150.
     */
    @Override
    public BigDecimal getReimedAmount(QuotaAmountBO quotaAmountBO) {

        BigDecimal reimedAmount = BigDecimal.ZERO;
        // 1、计算该部门该费用已报销金额
        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory.get(quotaAmountBO.getCtrlMethod());
        // The "start" and "end" dates bound both extension lookups so they cover one period; the
        // standard query services receive the whole BO instead.
        Map<String, LocalDate> happenDatePeriod = quotaCtlMethodService.genHappenDatePeriod(quotaAmountBO);

        //日常费用金额扩展
        BigDecimal extAmount =
                DailyAmountUtils.getDeptReimbursedAmountBetween(quotaAmountBO.getCompanyId(), quotaAmountBO.getUserOrDeptId(),
                        quotaAmountBO.getExpenseItemId(), quotaAmountBO.getCurrencyId(), happenDatePeriod.get("start"),
                        happenDatePeriod.get("end"), quotaAmountBO.getNotInIds(), Maps.newHashMapWithExpectedSize(0));

        // 动态对象扩展
        Map<String, Object> paramExt = new HashMap<>();
        // These keys are the whole filter input to the dynamic extension call, with the department
        // id under "dept" and the excluded ids under "existids".
        paramExt.put("company", quotaAmountBO.getCompanyId());
        paramExt.put("dept", quotaAmountBO.getUserOrDeptId());
        paramExt.put("expenseitem", quotaAmountBO.getExpenseItemId());
        paramExt.put("currency", quotaAmountBO.getCurrencyId());
        paramExt.put("begindate", happenDatePeriod.get("start"));
        paramExt.put("enddate", happenDatePeriod.get("end"));
        paramExt.put("existids", quotaAmountBO.getNotInIds());
        // Both extension amounts are computed before the switch is read, so every return path
        // includes them.
        BigDecimal extBosAmount = ErExtHelper.invokeExpandAmount(paramExt, ErExtcaseEnum.ER_EXTCASE_REIMBURSE_AMOUNT.getCode(),
                "getDeptReimbursedAmountBetween");

        // 开关关闭时只统计扩展金额
        if (!ErStdConfig.standardQuotaQuery()) {
            reimedAmount = extAmount.add(extBosAmount);
            return reimedAmount;
        }

        List<String> empCtlBill = quotaAmountBO.getDeptCtlBill();
        // A null department bill list, or one holding none of "1", "2" or "3", leaves only the
        // extension amounts.
        if (empCtlBill != null) {
            // 费用报销单
            if (empCtlBill.contains("1")) {
                ReimedQueryService expenseReimedAmountService = new ExpenseReimedQueryServiceImpl();
                // The three bill types are tested independently, so any combination of services
                // may add its department total.
                reimedAmount = reimedAmount.add(expenseReimedAmountService.queryDeptReimedAmount(quotaAmountBO));
            }
            // 差旅报销单
            if (empCtlBill.contains("2")) {
                ReimedQueryService tripReimedAmountService = new TripReimedQueryServiceImpl();
                reimedAmount = reimedAmount.add(tripReimedAmountService.queryDeptReimedAmount(quotaAmountBO));
            }
            // 对公报销单
            if (empCtlBill.contains("3")) {
                ReimedQueryService publicExpenseReimedQueryService = new PublicExpenseReimedQueryServiceImpl();
                reimedAmount = reimedAmount.add(publicExpenseReimedQueryService.queryDeptReimedAmount(quotaAmountBO));
            }
        }
        //加上扩展金额
        reimedAmount = reimedAmount.add(extAmount).add(extBosAmount);
        return reimedAmount;
    }

    /**
     * Remaining quota is total quota minus reimbursed amount, floored at zero: quota 1000 with 400
     * reimbursed gives 600, and with 1200 reimbursed gives 0, not -200.
     */
    @Override
    public BigDecimal getBalanceAmount(QuotaAmountBO quotaAmountBO) {
        // 1、获得额度
        BigDecimal quotaAmount = getQuotaAmount(quotaAmountBO);
        // With no quota the balance is null, and the reimbursed amount is never queried.
        if (quotaAmount == null) {
            return null;
        }

        // 2、获得已报销金额
        BigDecimal reimedAmount = getReimedAmount(quotaAmountBO);

        // 3、总额度-已报销金额=剩余额度
        return quotaAmount.subtract(reimedAmount).max(BigDecimal.ZERO);
    }

    /**
     * Gathers the bills behind getReimedAmount from the same window, sources and switch. Bills are
     * appended in a fixed order: daily extension, dynamic extension, then expense, travel and
     * public bills.
     */
    @Override
    public List<ReimburseAmountDetailBean> getReimbursedBills(QuotaAmountBO quotaAmountBO) {
        List<ReimburseAmountDetailBean> reimedBills = new ArrayList<>();

        // 1、计算该部门该费用已报销单据
        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory.get(quotaAmountBO.getCtrlMethod());
        Map<String, LocalDate> happenDatePeriod = quotaCtlMethodService.genHappenDatePeriod(quotaAmountBO);

        //日常费用金额扩展
        List<ReimburseAmountDetailBean> exAmountDetail =
                DailyAmountUtils.getDeptReimbursedAmountDetailBetween(quotaAmountBO.getCompanyId(),
                        quotaAmountBO.getUserOrDeptId(),
                        quotaAmountBO.getExpenseItemId(), quotaAmountBO.getCurrencyId(), happenDatePeriod.get("start"),
                        happenDatePeriod.get("end"), quotaAmountBO.getNotInIds(), Maps.newHashMapWithExpectedSize(0));

        // 动态对象扩展
        Map<String, Object> paramExt = new HashMap<>();
        paramExt.put("company", quotaAmountBO.getCompanyId());
        paramExt.put("dept", quotaAmountBO.getUserOrDeptId());
        paramExt.put("expenseitem", quotaAmountBO.getExpenseItemId());
        paramExt.put("currency", quotaAmountBO.getCurrencyId());
        paramExt.put("begindate", happenDatePeriod.get("start"));
        paramExt.put("enddate", happenDatePeriod.get("end"));
        paramExt.put("existids", quotaAmountBO.getNotInIds());
        List<ReimburseAmountDetailBean> extBosAmount = ErExtHelper.invokeExpandAmountDetail(
                paramExt, ErExtcaseEnum.ER_EXTCASE_REIMBURSE_AMOUNT.getCode(), "getDeptReimbursedAmountDetailBetween");

        // Extension bills go in first, so both early returns below still carry them.
        reimedBills.addAll(exAmountDetail);
        reimedBills.addAll(extBosAmount);

        // 开关关闭时只返回扩展单据
        if (!ErStdConfig.standardQuotaQuery()) {
            return reimedBills;
        }

        List<String> deptCtlBill = quotaAmountBO.getDeptCtlBill();

        // A null department bill list returns only the extension bills.
        if (deptCtlBill == null) {
            return reimedBills;
        }

        // 费用报销单
        if (deptCtlBill.contains("1")) {
            // Each selected bill type appends that service's department bills; an empty result
            // adds nothing.
            ReimedQueryService expenseReimedAmountService = new ExpenseReimedQueryServiceImpl();
            List<ReimburseAmountDetailBean> expenseReimedBills = expenseReimedAmountService.queryDeptReimedBill(quotaAmountBO);
            reimedBills.addAll(expenseReimedBills);
        }
        // 差旅报销单
        if (deptCtlBill.contains("2")) {
            ReimedQueryService tripReimedAmountService = new TripReimedQueryServiceImpl();
            List<ReimburseAmountDetailBean> tripReimedBills = tripReimedAmountService.queryDeptReimedBill(quotaAmountBO);
            reimedBills.addAll(tripReimedBills);
        }
        // 对公报销单
        if (deptCtlBill.contains("3")) {
            ReimedQueryService publicExpenseReimedQueryService = new PublicExpenseReimedQueryServiceImpl();
            List<ReimburseAmountDetailBean> tripReimedBills = publicExpenseReimedQueryService.queryDeptReimedBill(quotaAmountBO);
            reimedBills.addAll(tripReimedBills);
        }
        return reimedBills;
    }

}
