/*
 * Builds a TrainOrderModel from one supplier order JSON. Shared fields are filled through
 * TTripOrderCommonConvert, then train fields are copied or mapped. Order status and seat class go
 * through TTripPropMapping maps, and an unmapped key leaves the field null. Unlike the plane
 * conversion, the charge fee is always stored as a refund amount, whatever the order subtype.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.order;

import com.alibaba.fastjson.JSONObject;

import kd.fi.er.business.trip.model.TrainOrderModel;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class TTripOrderTrainConvert {
    public static TrainOrderModel convert(JSONObject orderJson) {
        TrainOrderModel trainOrderModel = new TrainOrderModel();
        new TTripOrderCommonConvert();
        TTripOrderCommonConvert.buildOrderCommonData(trainOrderModel,orderJson);

        trainOrderModel.setOrderStatus(TTripPropMapping.trainOrderStatusMap().get(orderJson.getString("payStateName")));
        trainOrderModel.setBookedname(orderJson.getString("orderUserName"));
        trainOrderModel.setServiceFee(orderJson.getBigDecimal("serviceFee"));
        // Insurance money is stored as the deal amount.
        trainOrderModel.setDealAmount(orderJson.getBigDecimal("insuranceMoney"));
        trainOrderModel.setDepartAddress(orderJson.getString("startAddress"));//出发地点
        trainOrderModel.setArriveAddress(orderJson.getString("arriveAddress"));//到达地点
        trainOrderModel.setDepartCity(orderJson.getString("deletePersonNo"));//出发城市  复用删除人员No
        trainOrderModel.setArriveCity(orderJson.getString("deletePersonName"));//到达城市   复用删除人员name
        trainOrderModel.setDepartTime(TripCommonUtil.convertToDate(orderJson.getString("travelTime")));//出发时间
        trainOrderModel.setArriveTime(TripCommonUtil.convertToDate(orderJson.getString("arriveTime")));//到达时间
        trainOrderModel.setVendorName(orderJson.getString("shiftNo"));//车次

        trainOrderModel.setTrainseat(TTripPropMapping.trainSeatMap().get(orderJson.getString("productLevel")));// 坐席

        trainOrderModel.setOverDesc(orderJson.getString("overBookingReason"));//超标理由

        trainOrderModel.setTicketPrice(orderJson.getBigDecimal("ticketTotalMoney"));// 售价
        // No subtype check is made here, so every train order's charge fee lands in the refund
        // amount.
        trainOrderModel.setRefundamount(orderJson.getBigDecimal("handleChargeFee"));// 手续费 退款金额

        return trainOrderModel;
    }
}
