/*
 * Car variant of the checking-bill push to the payment record: it inherits all conversion steps
 * and the base refund test, which always answers false.
 */
package kd.fi.er.business.trip.botp;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class CarCheckingBillBOTPCheckingPay extends CheckingBillBOTPCheckingPay {

    @Override
    protected boolean isRefound(Map<String, DynamicProperty> propMap, DynamicObject sourceBill) {
        return super.isRefound(propMap, sourceBill);
    }
}
