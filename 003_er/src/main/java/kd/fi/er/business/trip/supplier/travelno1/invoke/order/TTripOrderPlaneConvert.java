/*
 * Builds a PlaneOrderModel from one supplier order JSON. Shared fields are filled through
 * TTripOrderCommonConvert, and flight, price and status fields are then copied or mapped via
 * TTripPropMapping. The ticket number comes from "otherNo". A blank or unmapped "ticketNoState"
 * defaults the ticket status to B. The fee in "handleChargeFee" becomes either a refund or an
 * endorsement amount, depending on "productSubTypeName".
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.order;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang3.StringUtils;

public class TTripOrderPlaneConvert {

    public static PlaneOrderModel convert(JSONObject orderJson) {
        PlaneOrderModel planeOrderModel = new PlaneOrderModel();
        new TTripOrderCommonConvert();
        TTripOrderCommonConvert.buildOrderCommonData(planeOrderModel,orderJson);
        planeOrderModel.setBookedname(orderJson.getString("orderUserName"));
        planeOrderModel.setTicketNum(orderJson.getString("otherNo"));//票号 use otherNo
        planeOrderModel.setPnr(orderJson.getString("pNR"));

        // The status enum is looked up from the raw "payStateName", while the status name keeps
        // that raw text unchanged.
        planeOrderModel.setOrderStatus(TTripPropMapping.getPlaneOrderStatusEnumByKey(orderJson.getString("payStateName")));
        planeOrderModel.setOrderStatusName(orderJson.getString("payStateName"));
        PlaneOrderModel.TicketStatus ticketStatusName = TTripPropMapping.getPlaneTicketStatusEnumByKey(orderJson.getString("ticketNoState"));
        planeOrderModel.setTicketStatus(StringUtils.isBlank(orderJson.getString("ticketNoState"))
                || ticketStatusName==null? PlaneOrderModel.TicketStatus.B : ticketStatusName);
        planeOrderModel.setAirlineName(orderJson.getString("finallySupplyName"));
        planeOrderModel.setFlightNo(orderJson.getString("shiftNo"));
        planeOrderModel.setCabinClass(orderJson.getString("productLevel"));

        planeOrderModel.setCabin(orderJson.getString("cabin"));
        // City and city name are both set from the same address text, with no separate code
        // lookup.
        planeOrderModel.setFromCity(orderJson.getString("startAddress"));//出发地
        planeOrderModel.setFromCityName(orderJson.getString("startAddress"));
        planeOrderModel.setTakeoffTime(TripCommonUtil.convertToDate(orderJson.getString("travelTime")));
        planeOrderModel.setToCity(orderJson.getString("arriveAddress"));//目的地
        planeOrderModel.setToCityName(orderJson.getString("arriveAddress"));
        planeOrderModel.setLandingTime(TripCommonUtil.convertToDate(orderJson.getString("arriveTime")));
        planeOrderModel.setStandPrice(orderJson.getBigDecimal("publicPrice"));//公布价
        planeOrderModel.setDiscount(orderJson.getBigDecimal("calculateDiscount"));
        planeOrderModel.setAirportPrice(orderJson.getBigDecimal("airraxFee"));
        planeOrderModel.setServiceFee(orderJson.getBigDecimal("serviceFee"));
        planeOrderModel.setFuelPrice(orderJson.getBigDecimal("airOilFee"));
        planeOrderModel.setTicketPrice(orderJson.getBigDecimal("airTicketSalePrice")); // 票价

        // productSubTypeName  类型：退票/改签
        if (ResManager.loadKDString("退票", "TTripOrderPlaneConvert_0", "fi-er-business", new Object[0])
                .equalsIgnoreCase(orderJson.getString("productSubTypeName"))) {
            planeOrderModel.setRefundAmount(orderJson.getBigDecimal("handleChargeFee"));// 手续费 退款金额
        } else if (ResManager.loadKDString("改签", "TTripOrderPlaneConvert_1", "fi-er-business", new Object[0])
                .equalsIgnoreCase(orderJson.getString("productSubTypeName"))) {
            planeOrderModel.setEndorsementAmount(orderJson.getBigDecimal("handleChargeFee"));// 手续费  改签金额
        }
        planeOrderModel.setAssuranceAmount(orderJson.getBigDecimal("insuranceMoney")); // 投保金额
        // An "isOverStandard" value missing from the map gives a null over flag.
        planeOrderModel.setOverflag(TTripPropMapping.planeOverFlagMap().get(orderJson.getString("isOverStandard")));
        planeOrderModel.setOverDesc(orderJson.getString("overBookingReason"));
        return planeOrderModel;
    }
}
