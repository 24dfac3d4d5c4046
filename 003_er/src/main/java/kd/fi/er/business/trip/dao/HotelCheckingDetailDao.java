/*
 * Fills the hotel-specific fields of a settlement detail row from a HotelCheckingBillDetailModel,
 * using lookup maps held in the inherited existData. It maps the booker and the traveler to user
 * keys, applies the accounting org for a resolved traveler, then stores order status and order
 * sort keys.
 */
package kd.fi.er.business.trip.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.HotelCheckingBillDetailModel;

/**
 * 酒店结算单DAO
 */
public class HotelCheckingDetailDao extends AbstractCheckingDetailDao {

    /**
     * checkingModel must be a HotelCheckingBillDetailModel, or the cast below throws
     * ClassCastException.
     */
    @Override
    protected void handleIndividrualData(AbstractCheckingBillDetailModel checkingModel, DynamicObject checkingDynamic) {
        HotelCheckingBillDetailModel model = (HotelCheckingBillDetailModel) checkingModel;
        // When no user matches the source booker id, sourcebookedid keeps whatever the row already
        // holds.
        DynamicObject sourceUser = existData.getUserMapping().get(model.getSourceBookedId());
        if (sourceUser != null) {
            checkingDynamic.set("sourcebookedid", sourceUser.getPkValue());
        }
        // 先按出差人姓名匹配，匹配不到再按id匹配
        DynamicObject travelUser = existData.getTravelerMapping().get(model.getTravelername());
        if(travelUser==null) {
            travelUser =  existData.getUserMapping().get(model.getSourcetravelerid());
        }
        // The accounting org is applied only when the traveler resolved through either map.
        if(travelUser!=null){
            checkingDynamic.set("sourcetravelerid", travelUser.getPkValue());
            handleAccountOrg(travelUser,checkingDynamic);
        }

        // Order status and order sort must be non-null, because their keys are stored directly.
        checkingDynamic.set("orderstatus", model.getOrderStatus().getKey());
        checkingDynamic.set("ordersort", model.getOrderSort().getKey());
    }

}
