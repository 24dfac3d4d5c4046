package kd.fi.er.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

/**
 * Trip reimbursement variant: every trip expense detail, across all trip rows, must use the same
 * currency as the single payment row.
 */
public class TripReimPayByHeadSbumitValidator extends AbstractPayByHeadSubmitValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add("tripentry");
        // The nested details are loaded under their path inside the trip entry; their currency is
        // loaded by plain name.
        preparePropertys.add("tripentry.entryentity");
        preparePropertys.add("entrycurrency");
        return preparePropertys;
    }

    @Override
    protected boolean isSameCurrencyOfExpEntry(DynamicObject bill, String[] errorArray, Object acctCurrencyId, String payByHeadPropName) {
        // Trip reimbursement bills keep the currency on the details nested in each trip row. No
        // details returns true; a detail without a currency is not compared.
        DynamicObjectCollection tripEntryColl = bill.getDynamicObjectCollection("tripentry");
        for (DynamicObject tripEntry : tripEntryColl) {
            // The details of all trip rows are checked in order, across trip rows.
            for (DynamicObject entry : tripEntry.getDynamicObjectCollection("entryentity")) {
                DynamicObject currency = entry.getDynamicObject("entrycurrency");
                // acctCurrencyId must not be null, and it matches only a key value of the same
                // type, since equals makes a Long 5 and an Integer 5 unequal.
                if (currency == null || acctCurrencyId.equals(currency.getPkValue())) {
                    continue;
                }
                // Stops at the first mismatching detail. The caller reads the message from
                // errorArray[0].
                errorArray[0] = String.format("%1$s%2$s", payByHeadPropName, ResManager.loadKDString("单据差旅明细的币别和收款信息的币别必须相同。", "TripReimPayByHeadSbumitValidator_0", "fi-er-opplugin"));
                return false;
            }
        }
        return true;
    }

}
