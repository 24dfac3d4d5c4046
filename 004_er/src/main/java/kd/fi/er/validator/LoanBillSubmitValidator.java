package kd.fi.er.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.servicehelper.LoanBalanceServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.PayerTypeEnum;
import kd.fi.er.common.field.head.DailyLoanBillHeadFields;

import org.apache.commons.lang3.StringUtils;

/**
 * 借款单 提交校验
 * <p>
 * Every expense row needs an expense item; the receiving rows need a payee, a currency and an
 * enabled bank, and their local amounts must add up to the loan's cash amount. A bill that lends
 * to a person is then checked against the applier's unpaid loans. Each bill stops at its first
 * failed check.
 */
public class LoanBillSubmitValidator extends AbstractValidator {

    /**
     * Loads the expense and receiving fields read in validate.
     */
    @Override
    public Set<String> preparePropertys() {
        // Only these fields are loaded for the bill; a field read in validate but left out here is
        // not loaded.
        Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add("company");
        preparePropertys.add("applier");
        preparePropertys.add(DailyLoanBillHeadFields.getInstance().encashAmtField);
        preparePropertys.add("expenseentryentity");
        preparePropertys.add("expenseitem");
        preparePropertys.add("accountentry");
        preparePropertys.add("payer");
        preparePropertys.add("payertype");
        preparePropertys.add("accountcurrency");
        preparePropertys.add("receiveamount");
        // The bank is loaded under its entry path; validateAccountEntry reads its "enable" flag
        // per receiving row.
        preparePropertys.add("accountentry.payerbank");
        return preparePropertys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();

            // 费用项目必填
            DynamicObjectCollection expenseEntrys = bill.getDynamicObjectCollection("expenseentryentity");
            // An empty expense entry passes here, since anyMatch over no rows is false.
            if (expenseEntrys.stream().anyMatch(entry -> entry.getDynamicObject("expenseitem") == null)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“费用项目”。", "LoanBillSubmitValidator_0", "fi-er-opplugin"));
                // One message per bill: the receiving rows and the loan balance are not checked
                // once an item is missing.
                continue;
            }

            // The receiving rows are checked before the balance lookup, so a bill with bad rows
            // never reaches LoanBalanceServiceHelper.
            String message = validateAccountEntry(bill);
            if (message != null) {
                addErrorMessage(dataEntity, message);
                continue;
            }

            // 按费用项目校验借款信息: only a loan paid to a person counts against the applier's
            // unpaid loans, as LoanBalanceServiceHelper counts daily loans.
            DynamicObjectCollection accountEntrys = bill.getDynamicObjectCollection("accountentry");
            // A single row paid to a person is enough for the whole bill to be checked against the
            // balance.
            boolean isPersonalLoan = accountEntrys.stream()
                    .anyMatch(entry -> PayerTypeEnum.PAYER.getType().equals(entry.getString("payertype")));
            if (isPersonalLoan) {
                Set<Long> itemSet = expenseEntrys.stream()
                        .map(row -> ErCommonUtils.getPk(row.getDynamicObject("expenseitem")))
                        .filter(pk -> pk != null).collect(Collectors.toSet());
                String msg = LoanBalanceServiceHelper.getloanBillMsg(bill.getDynamicObject("company"),
                        bill.getDynamicObject("applier"), itemSet);
                if (StringUtils.isNotBlank(msg)) {
                    // Unlike the other checks here, this message is added with
                    // addFatalErrorMessage.
                    addFatalErrorMessage(dataEntity, msg);
                }
            }
        }
    }

    /**
     * 收款信息校验, returning the first message or null when the rows are fine.
     */
    private String validateAccountEntry(DynamicObject bill) {
        DynamicObjectCollection accountEntrys = bill.getDynamicObjectCollection("accountentry");
        // An empty receiving entry always fails here, whatever the cash amount.
        if (accountEntrys == null || accountEntrys.isEmpty()) {
            return ResManager.loadKDString("请填写收款信息。", "LoanBillSubmitValidator_1", "fi-er-opplugin");
        }
        BigDecimal totalReceiveAmount = BigDecimal.ZERO;
        // 1-based row numbers of receiving rows whose bank is disabled.
        List<Integer> indexs = new ArrayList<>();
        int index = 1;
        for (DynamicObject accountEntry : accountEntrys) {
            // The first row without a payee or currency ends the check, and the message names no
            // row.
            if (accountEntry.get("payer") == null) {
                return ResManager.loadKDString("请填写收款人。", "LoanBillSubmitValidator_2", "fi-er-opplugin");
            }
            if (accountEntry.getDynamicObject("accountcurrency") == null) {
                return ResManager.loadKDString("请填写收款信息币别。", "LoanBillSubmitValidator_3", "fi-er-opplugin");
            }
            BigDecimal receiveAmount = accountEntry.getBigDecimal("receiveamount");
            // A row without an amount adds nothing to the total.
            if (receiveAmount != null) {
                totalReceiveAmount = totalReceiveAmount.add(receiveAmount);
            }
            DynamicObject payerbank = accountEntry.getDynamicObject("payerbank");
            if (payerbank != null && !payerbank.getBoolean("enable")) {
                indexs.add(index);
            }
            index++;
        }
        // Disabled banks are reported before the sum, so a bill failing both sees only the bank
        // message. The row list [1, 3] prints as "1，3": brackets and spaces are dropped, and
        // commas become full-width.
        if (!indexs.isEmpty()) {
            return String.format(ResManager.loadKDString("收款信息第%s行中的开户银行已被禁用。", "LoanBillSubmitValidator_4", "fi-er-opplugin"),
                    indexs.toString().replaceAll("[^\\d|,]", "").replaceAll(",", "，"));
        }
        // The loan's cash amount is its approved amount; compareTo ignores scale.
        BigDecimal encashAmount = bill.getBigDecimal(DailyLoanBillHeadFields.getInstance().encashAmtField);
        // A missing cash amount counts as zero, so rows that sum to zero then pass.
        if (encashAmount == null) {
            encashAmount = BigDecimal.ZERO;
        }
        if (totalReceiveAmount.compareTo(encashAmount) != 0) {
            return ResManager.loadKDString("收款金额本位币之和必须等于付现金额。", "LoanBillSubmitValidator_5", "fi-er-opplugin");
        }
        return null;
    }
}
