/*
 * Fills the train-specific fields of an order record for the shared order save in
 * AbstractOrderDao, resolving the booker and the traveler through the user and traveler lookups
 * held in existData.
 */
package kd.fi.er.business.trip.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.TrainOrderModel;

public class TrainOrderDao extends AbstractOrderDao {
    @Override
    protected void handleIndividrualData(AbstractOrderModel orderModel, DynamicObject orderDynamic) {
        TrainOrderModel trainOrderModel = (TrainOrderModel) orderModel;
        // 出差申请人
        DynamicObject sourceUser = existData.getUserMapping().get(trainOrderModel.getSourceBookedId());
        if (sourceUser != null) {
            orderDynamic.set("sourcebookedid", sourceUser.getPkValue());
        }
        // 出行人
        DynamicObject passegerUser = existData.getTravelerMapping().get(trainOrderModel.getPassegername());
        // The traveler is matched by name first, and only when that misses is the order's user ID
        // tried against the user mapping.
        if (passegerUser == null) {
            // 未找到出行人时，再使用订单提供的用户ID进行查找。
            passegerUser = existData.getUserMapping().get(trainOrderModel.getPasseger());
        }
        if (passegerUser != null) {
            orderDynamic.set("passeger", passegerUser.getPkValue());
            // Department and accounting org are set only when a traveler resolves, so an unmatched
            // traveler leaves them unset.
            orderDynamic.set("passegerdept", getDept((Long) passegerUser.getPkValue()));
            handleAccountOrg(passegerUser, orderDynamic);
        }
        orderDynamic.set("ordersort", trainOrderModel.getOrderSort().getKey());
        orderDynamic.set("needbilling", false);

    }
}
