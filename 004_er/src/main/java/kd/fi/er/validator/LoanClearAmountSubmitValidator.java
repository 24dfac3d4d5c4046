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
import kd.fi.er.business.servicehelper.loanclear.LoanClearServiceHelper;
import kd.fi.er.common.field.writeoffmoney.WriteOffFields;

/**
 * 冲销金额提交校验
 * <p>
 * Works on the write-off entry that the given field set names (loan write-off, withholding...):
 * no row may clear more than its remaining balance, and the rows together may not clear more
 * than the bill's approved expense amounts (per currency or in total, as the company's loan check
 * type says).
 */
public class LoanClearAmountSubmitValidator extends AbstractValidator {

    private final WriteOffFields writeOffFields;

    /**
     * The field set decides which entry and which amount keys are read, so one class serves each
     * write-off entry.
     */
    public LoanClearAmountSubmitValidator(WriteOffFields writeOffFields) {
        this.writeOffFields = writeOffFields;
    }

    /**
     * Loads every key of the field set, the entries with their amounts and currencies.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        // Every key of the field set is loaded, whichever of them validate reads.
        for (String fieldName : writeOffFields.getAllFiedName()) {
            // Keys a field set leaves unset come back as the text "null".
            if (!"null".equals(fieldName)) {
                preparePropertys.add(fieldName);
            }
        }
        preparePropertys.add("company");
        return preparePropertys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            DynamicObjectCollection checkEntrys = bill.getDynamicObjectCollection(writeOffFields.loanClearKey);
            // A bill that clears nothing through this entry passes.
            if (checkEntrys == null || checkEntrys.isEmpty()) {
                continue;
            }

            // 1-based numbers of rows that clear more than their balance.
            List<Integer> overRows = new ArrayList<>();
            // Row numbers are 1-based, as in the message.
            for (int i = 0; i < checkEntrys.size(); i++) {
                DynamicObject checkEntry = checkEntrys.get(i);
                BigDecimal checkAmt = checkEntry.getBigDecimal(writeOffFields.checkAmtOriKey);
                BigDecimal balanceAmt = checkEntry.getBigDecimal(writeOffFields.loanBalanceOriAmtkey);
                // A row missing either amount is not compared. Clearing 120 against a balance of
                // 100 flags the row; clearing exactly 100 does not.
                if (checkAmt != null && balanceAmt != null && checkAmt.compareTo(balanceAmt) > 0) {
                    overRows.add(i + 1);
                }
            }
            // All rows over their balance are named in one message, e.g. "2，5", and the total
            // check is skipped.
            if (!overRows.isEmpty()) {
                addErrorMessage(dataEntity, String.format(
                        ResManager.loadKDString("冲销信息第%s行冲销金额不能大于剩余冲账金额。", "LoanClearAmountSubmitValidator_0", "fi-er-opplugin"),
                        overRows.toString().replaceAll("[^\\d|,]", "").replaceAll(",", "，")));
                continue;
            }

            // The company decides how the total is compared, so a bill without one cannot be
            // checked further.
            if (bill.getDynamicObject("company") == null) {
                continue;
            }
            // This runs only when every row is within its balance; false means the total clears
            // more than the approved amounts.
            if (!LoanClearServiceHelper.validateCheckAmount(bill, writeOffFields)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("冲销金额不能大于核定金额。", "LoanClearAmountSubmitValidator_1", "fi-er-opplugin"));
            }
        }
    }
}
