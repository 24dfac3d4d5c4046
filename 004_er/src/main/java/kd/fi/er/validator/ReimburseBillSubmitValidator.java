/*
 * Rejects daily reimbursement bills on submit through three checks run in a fixed order: a
 * positive-amount rule that a company parameter switches on, checks on each expense row, and
 * checks on the receiving rows against the bill's cash amount. Each check returns the first
 * message it finds, or null when it finds none. validate moves on to the next check only while the
 * message is still null. The receiving check collects every disabled bank row, but a wrong total
 * is reported ahead of them.
 */
package kd.fi.er.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.field.head.DailyReimBillHeadFields;

/**
 * 日常报销单 提交校验
 * <p>
 * Checks the reimbursement amount, the expense rows and the receiving rows of each bill; each bill
 * stops at its first failed check, so one submit reports at most one error group per bill.
 */
public class ReimburseBillSubmitValidator extends AbstractValidator {

    /**
     * Loads the amounts, rates and receiving fields read in validate.
     */
    @Override
    public Set<String> preparePropertys() {
        // Fields are added to whatever the parent returns, so nothing the base validator requests
        // is dropped.
        Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add("company");
        preparePropertys.add("approveamount");
        preparePropertys.add(DailyReimBillHeadFields.getInstance().encashAmtField);
        preparePropertys.add("expenseentryentity");
        preparePropertys.add("expenseamount");
        preparePropertys.add("taxamount");
        preparePropertys.add("exchangerate");
        preparePropertys.add("accountentry");
        preparePropertys.add("accountcurrency");
        preparePropertys.add("receiveamount");
        // The bank is named through its entry path so the enable flag read on each receiving row
        // is loaded with it.
        preparePropertys.add("accountentry.payerbank");
        return preparePropertys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            // A later check runs only when every earlier one returned null, so the order here sets
            // which problem the user sees first.
            String message = validateAmount(bill);
            if (message == null) {
                message = validateExpenseEntry(bill);
            }
            if (message == null) {
                message = validateAccountEntry(bill);
            }
            if (message != null) {
                // At most one message is added per bill, even when several rows are wrong.
                this.addErrorMessage(dataEntity, message);
            }
        }
    }

    /**
     * 根据参数判断报销金额是否大于0
     */
    private String validateAmount(DynamicObject bill) {
        Long companyId = ErCommonUtils.getPk(bill.getDynamicObject("company"));
        // Without a company the parameter cannot be read, so the amount is not checked.
        if (companyId == null || !SystemParamterUtil.isReimburseAmountLargerZero(companyId)) {
            return null;
        }
        BigDecimal approveAmount = bill.getBigDecimal("approveamount");
        // A missing amount counts as failing, just as 0 or -5 would.
        if (approveAmount == null || approveAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return ResManager.loadKDString("报销金额必须大于0，请修改。", "ReimburseBillSubmitValidator_0", "fi-er-opplugin");
        }
        return null;
    }

    /**
     * 费用明细：汇率必填，税额不能大于报销金额
     */
    private String validateExpenseEntry(DynamicObject bill) {
        DynamicObjectCollection expenseEntrys = bill.getDynamicObjectCollection("expenseentryentity");
        // The loop index is 0-based, so each message prints index + 1; a failure in the third row
        // reads as row 3.
        for (int index = 0; index < expenseEntrys.size(); index++) {
            DynamicObject expenseEntry = expenseEntrys.get(index);
            // Only a missing rate fails here; a rate of zero passes this check.
            if (expenseEntry.get("exchangerate") == null) {
                return String.format(ResManager.loadKDString("费用明细第%s行汇率不能为空。", "ReimburseBillSubmitValidator_1", "fi-er-opplugin"), index + 1);
            }
            // When either amount is null, the row skips the tax comparison.
            BigDecimal expenseAmount = expenseEntry.getBigDecimal("expenseamount");
            BigDecimal taxAmount = expenseEntry.getBigDecimal("taxamount");
            // Compared with the absolute value, so a negative expense of -100 still allows tax up
            // to 100.
            if (expenseAmount != null && taxAmount != null && taxAmount.compareTo(expenseAmount.abs()) > 0) {
                return String.format(ResManager.loadKDString("费用明细第%s行税额不能大于报销金额。", "ReimburseBillSubmitValidator_2", "fi-er-opplugin"), index + 1);
            }
        }
        return null;
    }

    /**
     * 收款信息：币别必填，收款金额本位币之和等于付现金额，开户银行未禁用
     */
    private String validateAccountEntry(DynamicObject bill) {
        // A missing cash amount is read as zero, so such a bill with no receiving rows passes.
        BigDecimal encashAmount = bill.getBigDecimal(DailyReimBillHeadFields.getInstance().encashAmtField);
        if (encashAmount == null) {
            encashAmount = BigDecimal.ZERO;
        }
        DynamicObjectCollection accountEntrys = bill.getDynamicObjectCollection("accountentry");
        // With no receiving rows only a bill that pays nothing in cash passes.
        if (accountEntrys == null || accountEntrys.isEmpty()) {
            if (encashAmount.compareTo(BigDecimal.ZERO) != 0) {
                return ResManager.loadKDString("请填写收款信息。", "ReimburseBillSubmitValidator_3", "fi-er-opplugin");
            }
            return null;
        }
        BigDecimal receiveAmounts = BigDecimal.ZERO;
        // 1-based row numbers of receiving rows whose bank is disabled.
        List<Integer> indexs = new ArrayList<>();
        int index = 1;
        for (DynamicObject accountEntry : accountEntrys) {
            // Returns at the first row without a currency, before later rows are summed or their
            // banks are read.
            if (accountEntry.getDynamicObject("accountcurrency") == null) {
                return ResManager.loadKDString("请填写收款信息币别。", "ReimburseBillSubmitValidator_4", "fi-er-opplugin");
            }
            BigDecimal receiveAmount = accountEntry.getBigDecimal("receiveamount");
            // A null receive amount adds nothing, so it behaves like zero in the total.
            if (receiveAmount != null) {
                receiveAmounts = receiveAmounts.add(receiveAmount);
            }
            DynamicObject payerbank = accountEntry.getDynamicObject("payerbank");
            if (payerbank != null && !payerbank.getBoolean("enable")) {
                indexs.add(index);
            }
            index++;
        }
        // compareTo ignores scale, so 100 and 100.00 are equal.
        if (receiveAmounts.compareTo(encashAmount) != 0) {
            return ResManager.loadKDString("收款金额本位币之和必须等于付现金额。", "ReimburseBillSubmitValidator_5", "fi-er-opplugin");
        }
        // Disabled banks are reported only once the total matches. With rows 1 and 3 disabled,
        // "[1, 3]" loses its brackets and spaces and takes full-width commas, giving "1，3".
        if (!indexs.isEmpty()) {
            return String.format(ResManager.loadKDString("收款信息第%s行中的开户银行已被禁用。", "ReimburseBillSubmitValidator_6", "fi-er-opplugin"),
                    indexs.toString().replaceAll("[^\\d|,]", "").replaceAll(",", "，"));
        }
        // null tells validate that every receiving check passed.
        return null;
    }
}
