/*
 * Computes one employee's reimbursement quota, reimbursed amount and remaining balance for a
 * company, expense item and currency. The employee quota query service supplies quota figures.
 * Reimbursed totals and bill lists always include the daily-amount utility and the dynamic
 * extension helper. When the standard quota query switch is on, they also include the expense,
 * travel and public reimbursement services selected by the BO's employee bill list.
 * getBalanceAmount combines getQuotaAmount and getReimedAmount, and both reimbursed methods use a
 * date window produced by the BO's control method.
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
import kd.fi.er.business.reimamountctl.quota.EmpQuotaQueryServiceImpl;
import kd.fi.er.business.reimamountctl.quota.QuotaQueryService;
import kd.fi.er.business.reimamountctl.reimed.ExpenseReimedQueryServiceImpl;
import kd.fi.er.business.reimamountctl.reimed.PublicExpenseReimedQueryServiceImpl;
import kd.fi.er.business.reimamountctl.reimed.ReimedQueryService;
import kd.fi.er.business.reimamountctl.reimed.TripReimedQueryServiceImpl;
import kd.fi.er.business.utils.ErStdConfig;

/**
 * 个人控制模式类
 */
public class EmpQuotaCtrlMode implements QuotaCtrlMode {

    /**
     * Each call builds a new employee quota query service; the result maps calendar months,
     * without a year, to quota amounts.
     */
    @Override
    public Map<Month, BigDecimal> getMonthQuotaAmount(QuotaAmountBO quotaAmountBO) {
        QuotaQueryService empQuotaQueryService = new EmpQuotaQueryServiceImpl();
        Map<Month, BigDecimal> empMonthQuotaAmount = empQuotaQueryService.getEmpMonthQuotaAmount(quotaAmountBO);
        return empMonthQuotaAmount;
    }

    /**
     * Null means no quota was found for the employee and is returned unchanged, so callers can
     * tell it apart from a zero quota.
     */
    @Override
    public BigDecimal getQuotaAmount(QuotaAmountBO quotaAmountBO) {
        QuotaQueryService empQuotaQueryService = new EmpQuotaQueryServiceImpl();
        BigDecimal quotaAmount = empQuotaQueryService.getEmpQuotaAmount(quotaAmountBO);
        if (quotaAmount == null) {
            return null;
        }

        return quotaAmount;
    }

    /**
     * Adds the extension amounts, and when the switch is on, the standard per-type employee
     * totals. Example: daily extension 80, dynamic extension 20, switch on, bill list ["3"] with
     * 400 from the public query gives 500; with the switch off it gives 100.
     */
    @Override
    public BigDecimal getReimedAmount(QuotaAmountBO quotaAmountBO) {
        BigDecimal reimedAmount = BigDecimal.ZERO;

        // 1、计算该员工该费用已报销金额
        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory.get(quotaAmountBO.getCtrlMethod());
        // The control method turns the BO into a window with "start" and "end" dates, used by both
        // extension sources below.
        Map<String, LocalDate> happenDatePeriod = quotaCtlMethodService.genHappenDatePeriod(quotaAmountBO);
        BigDecimal extAmount =
                DailyAmountUtils.getEmployeeReimbursedAmountBetween(quotaAmountBO.getCompanyId(), quotaAmountBO.getUserOrDeptId(),
                        quotaAmountBO.getExpenseItemId(), quotaAmountBO.getCurrencyId(), happenDatePeriod.get("start"),
                        happenDatePeriod.get("end"), quotaAmountBO.getNotInIds(), Maps.newHashMapWithExpectedSize(0));

        // 2、动态对象扩展
        Map<String, Object> paramExt = new HashMap<>();
        // The employee id is passed under "userid" here, where the department mode uses "dept";
        // "existids" carries the ids to exclude.
        paramExt.put("company", quotaAmountBO.getCompanyId());
        paramExt.put("userid", quotaAmountBO.getUserOrDeptId());
        paramExt.put("expenseitem", quotaAmountBO.getExpenseItemId());
        paramExt.put("currency", quotaAmountBO.getCurrencyId());
        paramExt.put("begindate", happenDatePeriod.get("start"));
        paramExt.put("enddate", happenDatePeriod.get("end"));
        paramExt.put("existids", quotaAmountBO.getNotInIds());
        // Both extension amounts are fetched before the switch test, so they are counted on both
        // return paths.
        BigDecimal extBosAmount = ErExtHelper.invokeExpandAmount(paramExt, ErExtcaseEnum.ER_EXTCASE_REIMBURSE_AMOUNT.getCode(),
                "getEmployeeReimbursedAmountBetween");

        // 开关关闭时只统计扩展金额
        if (!ErStdConfig.standardQuotaQuery()) {
            reimedAmount = extAmount.add(extBosAmount);
            return reimedAmount;
        }

        // The list is read from the employee bill setting; when it is null no standard service is
        // queried.
        List<String> empCtlBill = quotaAmountBO.getEmpCtlBill();
        if (empCtlBill != null) {
            // 费用报销单
            if (empCtlBill.contains("1")) {
                ReimedQueryService expenseReimedAmountService = new ExpenseReimedQueryServiceImpl();
                // The checks for "1", "2" and "3" are independent, so each listed type contributes
                // its employee total once.
                reimedAmount = reimedAmount.add(expenseReimedAmountService.queryEmpReimedAmount(quotaAmountBO));
            }
            // 差旅报销单
            if (empCtlBill.contains("2")) {
                ReimedQueryService tripReimedAmountService = new TripReimedQueryServiceImpl();
                reimedAmount = reimedAmount.add(tripReimedAmountService.queryEmpReimedAmount(quotaAmountBO));
            }
            // 对公报销单
            if (empCtlBill.contains("3")) {
                ReimedQueryService publicExpenseReimedQueryService = new PublicExpenseReimedQueryServiceImpl();
                reimedAmount = reimedAmount.add(publicExpenseReimedQueryService.queryEmpReimedAmount(quotaAmountBO));
            }
        }
        //加上扩展金额
        reimedAmount = reimedAmount.add(extAmount).add(extBosAmount);
        return reimedAmount;
    }

    /**
     * Balance is quota minus reimbursed, never below zero: quota 500 with 120 reimbursed gives
     * 380, and with 700 reimbursed gives 0.
     */
    @Override
    public BigDecimal getBalanceAmount(QuotaAmountBO quotaAmountBO) {
        // 1、获得额度
        BigDecimal quotaAmount = getQuotaAmount(quotaAmountBO);
        // A null quota yields a null balance without querying the reimbursed amount.
        if (quotaAmount == null) {
            return null;
        }

        // 2、获得已报销金额
        BigDecimal reimedAmount = getReimedAmount(quotaAmountBO);

        // 3、总额度-已报销金额=剩余额度
        return quotaAmount.subtract(reimedAmount).max(BigDecimal.ZERO);
    }

    /**
     * Returns the bills that make up getReimedAmount, drawn from the same window, sources and
     * switch, in the order: daily extension, dynamic extension, then expense, travel and public
     * bills.
     */
    @Override
    public List<ReimburseAmountDetailBean> getReimbursedBills(QuotaAmountBO quotaAmountBO) {
        List<ReimburseAmountDetailBean> reimedBills = new ArrayList<>();

        // 1、计算该员工该费用已报销单据
        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory.get(quotaAmountBO.getCtrlMethod());
        Map<String, LocalDate> happenDatePeriod = quotaCtlMethodService.genHappenDatePeriod(quotaAmountBO);
        List<ReimburseAmountDetailBean> exAmountDetail =
                DailyAmountUtils.getEmployeeReimbursedAmountDetailBetween(quotaAmountBO.getCompanyId(), quotaAmountBO.getUserOrDeptId(),
                        quotaAmountBO.getExpenseItemId(),
                        quotaAmountBO.getCurrencyId(), happenDatePeriod.get("start"), happenDatePeriod.get("end"),
                        quotaAmountBO.getNotInIds(),  Maps.newHashMapWithExpectedSize(0));

        // 2、动态对象扩展
        Map<String, Object> paramExt = new HashMap<>();
        // Same filter keys as the amount lookup, paired here with the detail method name for the
        // extension call.
        paramExt.put("company", quotaAmountBO.getCompanyId());
        paramExt.put("userid", quotaAmountBO.getUserOrDeptId());
        paramExt.put("expenseitem", quotaAmountBO.getExpenseItemId());
        paramExt.put("currency", quotaAmountBO.getCurrencyId());
        paramExt.put("begindate", happenDatePeriod.get("start"));
        paramExt.put("enddate", happenDatePeriod.get("end"));
        paramExt.put("existids", quotaAmountBO.getNotInIds());
        List<ReimburseAmountDetailBean> extBosDetail = ErExtHelper.invokeExpandAmountDetail(
                paramExt, ErExtcaseEnum.ER_EXTCASE_REIMBURSE_AMOUNT.getCode(),
                "getEmployeeReimbursedAmountDetailBetween");
        // Extension bills are added before the switch and list checks, so the early returns still
        // include them.
        reimedBills.addAll(exAmountDetail);
        reimedBills.addAll(extBosDetail);

        // 开关关闭时只返回扩展单据
        if (!ErStdConfig.standardQuotaQuery()) {
            return reimedBills;
        }

        List<String> empCtlBill = quotaAmountBO.getEmpCtlBill();
        // A null employee bill list ends the method with only the extension bills.
        if (empCtlBill == null) {
            return reimedBills;
        }

        // 费用报销单
        if (empCtlBill.contains("1")) {
            // Each selected type adds the bills its service finds for the employee; an empty
            // result adds nothing.
            ReimedQueryService expenseReimedAmountService = new ExpenseReimedQueryServiceImpl();
            List<ReimburseAmountDetailBean> expenseReimedBills = expenseReimedAmountService.queryEmpReimedBill(quotaAmountBO);
            reimedBills.addAll(expenseReimedBills);
        }
        // 差旅报销单
        if (empCtlBill.contains("2")) {
            ReimedQueryService tripReimedAmountService = new TripReimedQueryServiceImpl();
            List<ReimburseAmountDetailBean> tripReimedBills = tripReimedAmountService.queryEmpReimedBill(quotaAmountBO);
            reimedBills.addAll(tripReimedBills);
        }
        // 对公报销单
        if (empCtlBill.contains("3")) {
            ReimedQueryService publicExpenseReimedQueryService = new PublicExpenseReimedQueryServiceImpl();
            List<ReimburseAmountDetailBean> tripReimedBills = publicExpenseReimedQueryService.queryEmpReimedBill(quotaAmountBO);
            reimedBills.addAll(tripReimedBills);
        }
        return reimedBills;
    }

}
