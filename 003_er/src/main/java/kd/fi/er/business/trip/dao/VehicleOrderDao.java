/*
 * Fills the vehicle-specific fields of an order from a VehicleOrderModel. Booker and passenger ids
 * are resolved through the user and traveler lookups held in the inherited existData. Status enums
 * are stored as their keys. The vehicle type is chosen by querying the trip request and daily
 * vehicle bills that carry the order's bill number.
 */
package kd.fi.er.business.trip.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.common.CarTypeEnum;

import org.apache.commons.lang.StringUtils;

/**
 * 用车订单dao
 */
public class VehicleOrderDao extends AbstractOrderDao {

    /**
     * Resolves the booker and the passenger to users, writes the status keys and decides the
     * vehicle type (business trip, daily or overtime) from the bill the order was booked against.
     */
    @Override
    protected void handleIndividrualData(AbstractOrderModel orderModel, DynamicObject orderDynamic) {
        // The model passed here must be a VehicleOrderModel, or the cast throws.
        VehicleOrderModel vehicleOrderModel = (VehicleOrderModel) orderModel;
        // 预订人
        DynamicObject sourceUser = existData.getUserMapping().get(vehicleOrderModel.getSourceBookedId());
        // When no user maps to the booker id, the booker field is left unset.
        if (sourceUser != null) {
            orderDynamic.set("sourcebookedid", sourceUser.getPkValue());
        }
        // 乘车人：先按姓名匹配出差人，匹配不到再按订单提供的用户ID查找
        DynamicObject passegerUser = existData.getTravelerMapping().get(vehicleOrderModel.getPassegername());
        if (passegerUser == null) {
            passegerUser = existData.getUserMapping().get(vehicleOrderModel.getPasseger());
        }
        // Department and accounting organisation are set only when a passenger resolves, since
        // both derive from that user.
        if (passegerUser != null) {
            orderDynamic.set("passeger", passegerUser.getPkValue());
            orderDynamic.set("passegerdept", getDept((Long) passegerUser.getPkValue()));
            handleAccountOrg(passegerUser, orderDynamic);
        }
        // Each status is written only when the model has one; a missing status leaves the field
        // untouched.
        if (vehicleOrderModel.getOrderStatus() != null) {
            orderDynamic.set("orderstatus", vehicleOrderModel.getOrderStatus().getKey());
        }
        if (vehicleOrderModel.getPaymentStatus() != null) {
            orderDynamic.set("paymentstatus", vehicleOrderModel.getPaymentStatus().getKey());
        }
        if (vehicleOrderModel.getOrderSort() != null) {
            orderDynamic.set("ordersort", vehicleOrderModel.getOrderSort().getKey());
        }
        // 用车类型：关联出差申请单为差旅用车，关联日常用车申请单取其用车类型，否则为加班用车
        orderDynamic.set("vehicletype", CarTypeEnum.OVERTIME.getCode());
        // Overtime was set first as the default and is replaced only when a bill with this number
        // is found.
        String oaBillNum = vehicleOrderModel.getOaBillNum();
        if (!StringUtils.isBlank(oaBillNum)) {
            // Both queries run whenever a number is given. If both bills share the number, the
            // trip request wins; if only a daily vehicle bill matches, its vehicletype is copied
            // as is.
            DynamicObject reqbill = QueryServiceHelper.queryOne("er_tripreqbill", "id",
                    new QFilter[] {new QFilter("billno", "=", oaBillNum)});
            DynamicObject dailyvehiclebill = QueryServiceHelper.queryOne("er_dailyvehiclebill", "id,vehicletype",
                    new QFilter[] {new QFilter("billno", "=", oaBillNum)});
            if (reqbill != null) {
                orderDynamic.set("vehicletype", CarTypeEnum.TRAVEL.getCode());
            } else if (dailyvehiclebill != null) {
                orderDynamic.set("vehicletype", dailyvehiclebill.getString("vehicletype"));
            }
        }
    }
}
