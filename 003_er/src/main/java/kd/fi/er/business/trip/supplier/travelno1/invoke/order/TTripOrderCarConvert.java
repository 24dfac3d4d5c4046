/*
 * Maps one car-service order JSON into a VehicleOrderModel. The shared order fields are filled
 * first through TTripOrderCommonConvert.buildOrderCommonData, and the car-specific fields are then
 * set on top. Order status and payment status are fixed constants, not values read from the JSON.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.order;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 用车转化
 */
public class TTripOrderCarConvert {
    public static VehicleOrderModel convert(JSONObject orderJson)
    {
        VehicleOrderModel carOrderModel = new VehicleOrderModel();

        // The common step runs first. None of the setters called below is called there, so this
        // step adds car fields without replacing the common ones.
        TTripOrderCommonConvert.buildOrderCommonData(carOrderModel, orderJson);
        //订单状态
        carOrderModel.setOrderStatus(VehicleOrderModel.OrderStatus.G);
        //预订人
        carOrderModel.setBookedname(orderJson.getString("orderUserName"));
        //支付方式
        carOrderModel.setPaymentStatus(VehicleOrderModel.PaymentStatus.D);
        //成交金额
        carOrderModel.setDealAmount(orderJson.getBigDecimal("ticketTotalPrice"));
        //服务费金额
        carOrderModel.setServiceFee(orderJson.getBigDecimal("serviceFee"));
        //用车时间
        carOrderModel.setUseTime(TripCommonUtil.convertToDate(orderJson.getString("travelTime")));
        //出发地
        carOrderModel.setDepartAddress(orderJson.getString("startAddress"));
        //目的地
        carOrderModel.setArriveAddress(orderJson.getString("arriveAddress"));
        //用车供应商
        carOrderModel.setVendorName(orderJson.getString("finallySupplyName"));
        //用车类型（枚举值）
        carOrderModel.setVehicleType(ResManager.loadKDString("经济型","TTripOrderCarConvert_0", "fi-er-business")
                .equalsIgnoreCase(orderJson.getString("productLevel"))?VehicleOrderModel.VehicleType.A:VehicleOrderModel.VehicleType.B);
        //超标原因
        carOrderModel.setOverDesc(orderJson.getString("overBookingReason"));
        //自定义字段
        carOrderModel.setRemark(orderJson.getString("remark"));
        //距离
        carOrderModel.setDistance(orderJson.getString("normalDistance"));

        return carOrderModel;
    }

}
