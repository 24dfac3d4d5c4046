/*
 * Maps one hotel order JSON into a HotelOrderModel. The common fields come first from
 * TTripOrderCommonConvert.buildOrderCommonData, then the hotel fields are read from generic
 * supplier field names reused with hotel meanings. For example, the hotel name comes from shiftNo
 * and the room type from cabin.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.order;

import com.alibaba.fastjson.JSONObject;

import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 酒店转化
 */
public class TTripOrderHotelConvert {

    /**
     * 酒店预订转化
     * @param orderJson
     * @return
     */
    public static HotelOrderModel convert(JSONObject orderJson){
        HotelOrderModel hotelOrderModel = new HotelOrderModel();

        // The common step already sets the traveler id and name, the service-fee payment type and
        // the personal fee for hotel models, so this class does not set them again.
        TTripOrderCommonConvert.buildOrderCommonData(hotelOrderModel, orderJson);
        //预订人
        hotelOrderModel.setBookedName(orderJson.getString("orderUserName"));
        //酒店订单状态（枚举 终态传）
        hotelOrderModel.setOrderStatus(TTripPropMapping.getHotelOrderStatusEnumByKey(orderJson.getString("payStateName")));
        // The supplier's raw payStateName text is stored beside the status enum mapped from that
        // same value.
        hotelOrderModel.setOrderStatusName(orderJson.getString("payStateName"));
        //超标原因
        hotelOrderModel.setOverDesc(orderJson.getString("overBookingReason"));
        //城市
        hotelOrderModel.setCityName(orderJson.getString("arriveAddress"));
        //酒店名称
        hotelOrderModel.setHotelName(orderJson.getString("shiftNo"));
        //酒店地址
        hotelOrderModel.setHotelAddress(orderJson.getString("startAddress"));
        //入住时间
        hotelOrderModel.setCheckinDate(TripCommonUtil.convertToDate(orderJson.getString("travelTime")));
        //离店时间
        hotelOrderModel.setCheckoutDate(TripCommonUtil.convertToDate(orderJson.getString("arriveTime")));
        //房型
        hotelOrderModel.setRoomStyleName(orderJson.getString("cabin"));
        //服务费金额   客户端显示的服务费
        hotelOrderModel.setServiceFee(orderJson.getBigDecimal("serviceFee"));
        //房费金额
        hotelOrderModel.setRoomAmount(orderJson.getBigDecimal("ticketTotalMoney"));

        return hotelOrderModel;
    }

}
