/*
 * Checks that the amounts cleared against loans on a document do not exceed the approved expense
 * amounts. Depending on the company's loan check type, it compares them currency by currency or as
 * one total, and returns false at the first excess.
 */
package kd.fi.er.business.servicehelper.loanclear;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.er.business.daily.reimburse.WriteOffTypeEnum;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.field.writeoffmoney.WriteOffFields;

public class LoanClearServiceHelper {
    public static boolean validateCheckAmount(DynamicObject dataEntity, WriteOffFields writeOffFields) {
        DynamicObjectCollection expenseEntryColl = dataEntity.getDynamicObjectCollection(writeOffFields.entryKey);
        DynamicObjectCollection checkEntryColl = dataEntity.getDynamicObjectCollection(writeOffFields.loanClearKey);

        // The company field must be set, because its primary key is parsed as a long to look up
        // the loan check setting.
        Object loanCheckType = ErCommonUtils.getLoanCheckType(Long.parseLong(dataEntity.getDynamicObject("company").getPkValue().toString()));
        if(WriteOffTypeEnum.ORGI_WO.getValue().equals(loanCheckType)) {
            // When the type equals ORGI_WO, expense approved original amounts and check original
            // amounts are each summed per currency, so for one currency 100 approved against 120
            // checked fails.
            Map<String, BigDecimal> expeCurrcyAmount = AmountUtils.groupByCurrency(expenseEntryColl, writeOffFields.entryCurrencyKey, writeOffFields.approveAmtOriKey);
            Map<String, BigDecimal> checkCurrcyAmount = AmountUtils.groupByCurrency(checkEntryColl, writeOffFields.loanClearCurrencyKey, writeOffFields.checkAmtOriKey);
            for (Map.Entry<String, BigDecimal> entrySet : expeCurrcyAmount.entrySet()) {
                BigDecimal checkAmt = checkCurrcyAmount.get(entrySet.getKey());
                // A currency with expenses but no check rows is skipped. Currencies that appear
                // only on the check side are never compared, because the loop walks expense
                // currencies only.
                if (null == checkAmt) {
                    continue;
                }
                if (entrySet.getValue().compareTo(checkAmt) < 0) {
                    return false;
                }
            }
        } else {
            BigDecimal approveAmt = AmountUtils.getEntryAmount(expenseEntryColl, writeOffFields.approveAmtKey);
            BigDecimal checkAmt = AmountUtils.getEntryAmount(checkEntryColl, writeOffFields.checkAmtKey);
            // A zero or negative check total always passes. Otherwise 80 approved against 100
            // checked fails, while 100 against 100 passes.
            if (BigDecimal.ZERO.compareTo(checkAmt) < 0 && approveAmt.compareTo(checkAmt) < 0) {
                return false;
            }
        }

        return true;
    }
}
