/*
 * Daily-bill version of the pay-by-header check. It also loads the expense entry and its currency,
 * and it requires every expense row's currency to equal the payee row's currency, stopping at the
 * first row that differs.
 */
package kd.fi.er.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

public class DailyBillPayByHeadSubmitValidator extends AbstractPayByHeadSubmitValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add("expenseentryentity");
        preparePropertys.add("entrycurrency");
        return preparePropertys;
    }

    @Override
    protected boolean isSameCurrencyOfExpEntry(DynamicObject bill, String[] errorArray, Object acctCurrencyId, String payByHeadPropName) {
        boolean isSame = true;
        DynamicObjectCollection expenseEntryColl = bill.getDynamicObjectCollection("expenseentryentity");
        for (DynamicObject dynamicObject : expenseEntryColl) {
            Object currencyID = dynamicObject.getDynamicObject("entrycurrency").getPkValue();
            // Currencies are compared by primary key. For example, a payee currency id of 1 with
            // row ids 1, 1, 2 fails at the third row. An empty expense entry returns true.
            if (acctCurrencyId.equals(currencyID)) {
                continue;
            }
            isSame = false;
            if (errorArray == null) {
                errorArray = new String[1];
            }
            // The message goes into the array the base class passed in, and the base class reads
            // it only when false is returned.
            errorArray[0] = String.format("%1$s%2$s",payByHeadPropName, ResManager.loadKDString("单据费用明细的币别和收款信息的币别必须相同。", "DailyBillPayByHeadSubmitValidator_0", "fi-er-opplugin"));
            break;
        }
        return isSame;
    }

}
