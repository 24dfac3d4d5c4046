/*
 * Train hook for AbstractCheckingDetailDao. It resolves the passenger to a user key, by name first
 * and then by id, and applies the accounting org from that user. It also maps the booker and fixes
 * order sort to A; train rows get no order status here.
 */
package kd.fi.er.business.trip.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.TrainCheckingBillDetailModel;

/**
 * 火车结算单DAO
 */
public class TrainCheckingDetailDao extends AbstractCheckingDetailDao {

    @Override
    protected void handleIndividrualData(AbstractCheckingBillDetailModel checkingModel, DynamicObject checkingDynamic) {
        // checkingModel must be a TrainCheckingBillDetailModel, or the cast throws
        // ClassCastException.
        TrainCheckingBillDetailModel model = (TrainCheckingBillDetailModel) checkingModel;

        // The passenger name is looked up in the traveler map, then the passenger id in the user
        // map. With no match, passeger and the accounting org stay unset.
        DynamicObject passegerUser = existData.getTravelerMapping().get(model.getPassegername());
        if(passegerUser==null) {
            passegerUser= existData.getUserMapping().get(model.getPasseger());
        }
        if (passegerUser != null) {
            checkingDynamic.set("passeger", passegerUser.getPkValue());
            handleAccountOrg(passegerUser,checkingDynamic);
        }

        // The booker is resolved only by source id; a miss leaves sourcebookedid unchanged.
        DynamicObject sourceUser = existData.getUserMapping().get(model.getSourceBookedId());
        if (sourceUser != null) {
            checkingDynamic.set("sourcebookedid", sourceUser.getPkValue());
        }
        //火车结算单订单类型固定为A
        checkingDynamic.set("ordersort", AbstractOrderModel.OrderSort.A.getKey());

    }

}
