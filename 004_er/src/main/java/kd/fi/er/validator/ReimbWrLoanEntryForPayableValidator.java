package kd.fi.er.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.servicehelper.loanclear.LoanClearServiceHelper;
import kd.fi.er.common.field.writeoffmoney.DailyReimburseWriteOffFields;
import kd.fi.er.common.field.writeoffmoney.WriteOffFields;

/**
 * 对公报销单 借款核销信息校验
 * <p>
 * The same loan row may be cleared only once per bill, no row may clear more than the loan's
 * remaining balance, and the rows together may not clear more than the bill's approved expense
 * amounts. Each bill stops at its first failed check.
 */
public class ReimbWrLoanEntryForPayableValidator extends AbstractValidator {

    /**
     * Public reimbursement bills clear loans on the same write-off entry as daily ones.
     */
    private static final WriteOffFields FIELDS = DailyReimburseWriteOffFields.getInstance();

    /**
     * Loads the write-off rows with the loan they clear and their amounts.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        for (String fieldName : FIELDS.getAllFiedName()) {
            if (!"null".equals(fieldName)) {
                preparePropertys.add(fieldName);
            }
        }
        // The loan bill number and source row id are not among the field set keys; the duplicate
        // key needs them.
        preparePropertys.add("loanbillnov1");
        preparePropertys.add("sourceentryid");
        preparePropertys.add("company");
        return preparePropertys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            DynamicObjectCollection loanEntrys = bill.getDynamicObjectCollection(FIELDS.loanClearKey);
            if (loanEntrys == null || loanEntrys.isEmpty()) {
                continue;
            }

            // 核销信息重复: a loan row is known by its loan bill number and source row id.
            Map<String, Integer> firstRows = new HashMap<>();
            List<Integer> repeatRows = new ArrayList<>();
            // 核销金额过大: rows clearing more than the loan's remaining balance.
            List<Integer> overRows = new ArrayList<>();
            for (int i = 0; i < loanEntrys.size(); i++) {
                DynamicObject loanEntry = loanEntrys.get(i);
                // A loan row is identified by bill number plus source row; rows where both are
                // empty share the key "null|null".
                String key = loanEntry.getString("loanbillnov1") + "|" + loanEntry.getString("sourceentryid");
                Integer firstRow = firstRows.putIfAbsent(key, i + 1);
                if (firstRow != null) {
                    if (!repeatRows.contains(firstRow)) {
                        repeatRows.add(firstRow);
                    }
                    repeatRows.add(i + 1);
                }
                // Both row checks run in one pass, but duplicates are reported first.
                BigDecimal checkAmt = loanEntry.getBigDecimal(FIELDS.checkAmtOriKey);
                BigDecimal balanceAmt = loanEntry.getBigDecimal(FIELDS.loanBalanceOriAmtkey);
                if (checkAmt != null && balanceAmt != null && checkAmt.compareTo(balanceAmt) > 0) {
                    overRows.add(i + 1);
                }
            }
            if (!repeatRows.isEmpty()) {
                repeatRows.sort(null);
                this.addErrorMessage(dataEntity, String.format(
                        ResManager.loadKDString("冲销借款第%s行重复，请修改。", "ReimbWrLoanEntryForPayableValidator_0", "fi-er-opplugin"),
                        toRowText(repeatRows)));
                // A bill with repeated rows gets only that message; the balance and total checks
                // wait until it is fixed.
                continue;
            }
            if (!overRows.isEmpty()) {
                this.addErrorMessage(dataEntity, String.format(
                        ResManager.loadKDString("冲销借款第%s行冲销金额不能大于借款余额。", "ReimbWrLoanEntryForPayableValidator_1", "fi-er-opplugin"),
                        toRowText(overRows)));
                // The total check runs only when every row is within its loan balance.
                continue;
            }
            // The company's loan check type decides how the total is compared.
            if (bill.getDynamicObject("company") != null && !LoanClearServiceHelper.validateCheckAmount(bill, FIELDS)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("冲销金额不能大于核定金额。", "ReimbWrLoanEntryForPayableValidator_2", "fi-er-opplugin"));
            }
        }
    }

    /**
     * Row numbers as "1，3".
     */
    private static String toRowText(List<Integer> rows) {
        // Brackets and spaces are stripped from the list text, and commas become full-width.
        return rows.toString().replaceAll("[^\\d|,]", "").replaceAll(",", "，");
    }
}
