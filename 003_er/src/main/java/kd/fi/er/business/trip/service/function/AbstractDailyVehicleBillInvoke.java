/*
 * Base for syncing daily vehicle bills outward. getInnerData loads the bill to send, using the
 * primary key given to the constructor or, when there is none, the billId request parameter. It
 * records the bill id, the bill number or a failure status on the inherited tripSyncLogParam.
 */
package kd.fi.er.business.trip.service.function;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.trip.model.DailyVehicleBillModel;
import kd.fi.er.business.trip.service.DataServiceHelper;
import kd.fi.er.business.trip.service.function.template.OutPutFunctionTemp;

/**
 * 用车单同步 抽象类
 */
public abstract class AbstractDailyVehicleBillInvoke<T> extends OutPutFunctionTemp {

    public AbstractDailyVehicleBillInvoke() {
    }

    public AbstractDailyVehicleBillInvoke(Object pk) {
        super(pk);
    }


    @Override
    protected String supplier() {
        return null;
    }

    @Override
    protected String function() {
        return "dailyVehicleBillInvoke";
    }

    @Override
    protected Object getInnerData() {
        //如果主键有值，则根据主键查询该单据，否则需要使用参数中获取的用车单id进行查询
        if (pk != null) {
            // On the pk path no bill number is recorded and a missing bill is not flagged.
            tripSyncLogParam.setBillid(pk.toString());
            return DataServiceHelper.getDailyvehiclebillByPk(pk);
        } else {
            Object billId = getParams().get("billId");
            // String.valueOf writes the text "null" to the log when billId is absent.
            tripSyncLogParam.setBillid(String.valueOf(billId));
            Object info = DataServiceHelper.getDailyvehiclebillByPk(billId);
            if (info == null) {
                // Status "B" plus a message marks the failed lookup in the sync log, and null is
                // still returned to the caller.
                tripSyncLogParam.setStatus("B");
                tripSyncLogParam.setMessage(String.format(ResManager.loadKDString("根据用车单id:%s,未找到用车单数据!","AbstractDailyVehicleBillInvoke_0","fi-er-business",new Object[0]), billId));
            } else {
                // The cast assumes the helper returns a DailyVehicleBillModel.
                DailyVehicleBillModel reqbill = (DailyVehicleBillModel) info;
                tripSyncLogParam.setBillno(reqbill.getBillNo());
            }
            return info;
        }
    }
}
