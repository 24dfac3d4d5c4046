/*
 * Supplies the business-trip request bill for outbound sync. The bill is looked up by the pk given
 * to the constructor, or else by the "billId" parameter. The bill id, bill number or lookup
 * failure is recorded on the sync log parameter.
 */
package kd.fi.er.business.trip.service.function;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.trip.model.TripReqbillModel;
import kd.fi.er.business.trip.service.DataServiceHelper;
import kd.fi.er.business.trip.service.function.template.OutPutFunctionTemp;

public abstract class AbstractTripReqBillInvoke<T> extends OutPutFunctionTemp {

    public AbstractTripReqBillInvoke() {
    }

    public AbstractTripReqBillInvoke(Object pk) {
        super(pk);
    }

    @Override
    protected String supplier() {
        return null;
    }

    @Override
    protected String function() {
        return "tripReqBillInvoke";
    }

    @Override
    protected Object getInnerData() {
        // On the pk path the result is returned directly. The bill number and the not-found status
        // are set only on the billId path.
        if (this.pk != null) {
            tripSyncLogParam.setBillid(this.pk.toString());
            return DataServiceHelper.getTripReqbillByPk(this.pk);
        }
        Object billId = this.getParams().get("billId");
        tripSyncLogParam.setBillid(String.valueOf(billId));
        Object info = DataServiceHelper.getTripReqbillByPk(billId);
        // A missing bill sets status "B" and a message naming the id, and null is returned.
        if (info == null) {
            tripSyncLogParam.setStatus("B");
            tripSyncLogParam.setMessage(String.format(ResManager.loadKDString("根据出差单id:%s,未找到出差单数据!", "AbstractTripReqBillInvoke_0",
                    "fi-er-business", new Object[0]), billId));
        } else {
            TripReqbillModel reqbill = (TripReqbillModel)info;
            tripSyncLogParam.setBillno(reqbill.getBillNo());
        }
        return info;
    }
}
