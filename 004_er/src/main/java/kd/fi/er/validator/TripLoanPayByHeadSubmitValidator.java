package kd.fi.er.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

/**
 * Trip request (loan) variant: every trip row must use the same currency as the single payment
 * row.
 */
public class TripLoanPayByHeadSubmitValidator extends AbstractPayByHeadSubmitValidator {

    @Override
    public Set<String> preparePropertys() {
        // The parent's payment fields stay loaded; only the trip currency is added.
        Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add("tripentry");
        preparePropertys.add("tripcurrency");
        return preparePropertys;
    }

    @Override
    protected boolean isSameCurrencyOfExpEntry(DynamicObject bill, String[] errorArray, Object acctCurrencyId, String payByHeadPropName) {
        // An empty trip entry returns true; a row without a currency is not compared.
        DynamicObjectCollection tripEntryColl = bill.getDynamicObjectCollection("tripentry");
        // acctCurrencyId must not be null, since it is the receiver of equals.
        for (DynamicObject tripEntry : tripEntryColl) {
            DynamicObject currency = tripEntry.getDynamicObject("tripcurrency");
            if (currency == null || acctCurrencyId.equals(currency.getPkValue())) {
                continue;
            }
            // Stops at the first mismatching row. The caller reads the message from errorArray[0].
            errorArray[0] = String.format("%1$s%2$s", payByHeadPropName, ResManager.loadKDString("单据行程信息的币别和收款信息的币别必须相同。", "TripLoanPayByHeadSubmitValidator_0", "fi-er-opplugin"));
            return false;
        }
        return true;
    }

}
