/*
 * Train variant of the checking-bill push: it keeps every base step and delegates its refund test
 * to the base, so ticket rows keep their source tax rate and tax.
 */
package kd.fi.er.business.trip.botp;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TrainCheckingBillBOTPCheckingPay extends CheckingBillBOTPCheckingPay {
    private static final String REFOUND = "3";

    /**
     * 源单是否为退票
     */
    @Override
    protected boolean isRefound(Map<String, DynamicProperty> propMap, DynamicObject sourceBill) {
        return super.isRefound(propMap, sourceBill);
    }
}
