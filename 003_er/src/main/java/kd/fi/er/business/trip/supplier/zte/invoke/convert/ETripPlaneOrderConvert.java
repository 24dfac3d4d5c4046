/*
 * Turns one supplier plane order record into a list holding exactly one PlaneOrderModel for the
 * ZHONGXING supplier. convert logs the full JSON, copies amounts, identifiers and reasons
 * directly, and converts date strings through TripCommonUtil.convertToDate. Coded fields go
 * through the private mapping helpers below. The tax branch sets sort, operation type and ticket
 * status, and refund orders then get their airport price negated. Flight details come only from
 * the first element of flightInfos, and the ticket price is compared with the lowest price to set
 * the within-lowest-price flag.
 */
package kd.fi.er.business.trip.supplier.zte.invoke.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class ETripPlaneOrderConvert {
    private static final Log logger = LogFactory.getLog(ETripPlaneOrderConvert.class);

    /**
     * Always returns a one-element list. Unlike ETripPlaneCheckingDetailConvert, it does not skip
     * status 30000; that status maps to L. orderJson and its orderStatus must be non-null, because
     * setOrderStatus switches on the string and a switch on a null String throws
     * NullPointerException.
     */
    public static List<AbstractOrderModel> convert(JSONObject orderJson) {
        logger.info("商旅集成,中兴订单,CTripPlaneOrderConvert:" + orderJson.toJSONString());
        // The expected-size hint of 4 only presizes the list; one model is added.
        List<AbstractOrderModel> orderModels = Lists.newArrayListWithExpectedSize(4);

        PlaneOrderModel planeOrderModel = new PlaneOrderModel();
        planeOrderModel.setAssuranceAmount(orderJson.getBigDecimal("assuranceAmount"));
        planeOrderModel.setChangeReason(orderJson.getString("changeReason"));
        planeOrderModel.setChooseNotMinReason(orderJson.getString("chooseNotMinReason"));
        planeOrderModel.setDiscount(orderJson.getBigDecimal("discount"));
        planeOrderModel.setEndorsementAmount(orderJson.getBigDecimal("endorsementAmount"));
        planeOrderModel.setFuelPrice(orderJson.getBigDecimal("fuelPrice"));
        planeOrderModel.setHappendDate(TripCommonUtil.convertToDate(orderJson.getString("happendDate")));

        planeOrderModel.setOaBillNum(orderJson.getString("oaBillNum"));
        planeOrderModel.setOrderDate(TripCommonUtil.convertToDate(orderJson.getString("orderDate")));
        planeOrderModel.setOrderNum(orderJson.getString("orderNum"));
        planeOrderModel.setOrderStatus(setOrderStatus(orderJson.getString("orderStatus")));
        planeOrderModel.setOrderType(setOrderType(orderJson.getString("orderType")));
        // This value may change twice below: it is replaced by tax when tax is present, then
        // negated for refund orders.
        planeOrderModel.setAirportPrice(orderJson.getBigDecimal("airportPrice"));
        planeOrderModel.setOriOrderNum(orderJson.getString("oriOrderNum"));
        planeOrderModel.setOverflag(orderJson.getString("overFlag"));
        // The tax branch replaces this with demandOrderNum.
        planeOrderModel.setParentOrderNum(orderJson.getString("parentOrderNum"));

        planeOrderModel.setPnr(orderJson.getString("pnr"));
        planeOrderModel.setRefundAmount(orderJson.getBigDecimal("refundAmount"));
        planeOrderModel.setRefundReason(orderJson.getString("refundReason"));
        planeOrderModel.setServiceFee(orderJson.getBigDecimal("serviceFee"));
        planeOrderModel.setSourceBookedId(orderJson.getString("sourceBookedId"));
        planeOrderModel.setSourcetravelerid(orderJson.getString("sourceTravelerId"));
        planeOrderModel.setStandPrice(orderJson.getBigDecimal("standPrice"));
        planeOrderModel.setTicketNum(orderJson.getString("ticketNum"));
        logger.info("商旅集成,中兴订单,CTripPlaneOrderConvert getItinerarynum" + orderJson.getString("ticketNum"));
        BigDecimal ticketPrice = orderJson.getBigDecimal("ticketPrice");
        planeOrderModel.setTicketPrice(ticketPrice);
        planeOrderModel.setTotalAmount(orderJson.getBigDecimal("totalAmount"));
        planeOrderModel.setBookedname(orderJson.getString("bookedName"));
        planeOrderModel.setTravelername(orderJson.getString("travelerName"));

        planeOrderModel.setOrderNatrue(setOrderNatrue(orderJson.getString("errandType")));
        planeOrderModel.setProductType(setProductType(orderJson.getString("paymentType")));
        planeOrderModel.setServer(Supplier.ZHONGXING.name());

        // A non-null tax marks the order as sort B, operation D and ticket status A, and it makes
        // tax the airport price and demandOrderNum the parent order number. Otherwise the order is
        // sort A with operation B, and the ticket status is left unset.
        if (orderJson.getBigDecimal("tax") != null) {
            planeOrderModel.setAirportPrice(orderJson.getBigDecimal("tax"));
            planeOrderModel.setOrderSort(AbstractOrderModel.OrderSort.B);
            planeOrderModel.setParentOrderNum(orderJson.getString("demandOrderNum"));
            planeOrderModel.setOperationType(AbstractOrderModel.OperationType.D);
            planeOrderModel.setTicketStatus(PlaneOrderModel.TicketStatus.A);
        } else {
            planeOrderModel.setOrderSort(AbstractOrderModel.OrderSort.A);
            planeOrderModel.setOperationType(AbstractOrderModel.OperationType.B);
        }
        // This runs after the tax branch, so it negates whichever value ended up as the airport
        // price. For example, a refund (type T, including input "t") with tax 50 stores -50. Types
        // O and G, and a null airport price, are left unchanged.
        if (AbstractOrderModel.OrderType.T == planeOrderModel.getOrderType() && planeOrderModel.getAirportPrice() != null){
            planeOrderModel.setAirportPrice(planeOrderModel.getAirportPrice().negate());
        }

        JSONArray flighInfos = orderJson.getJSONArray("flightInfos");
        // Only the first segment is read. A null or empty array leaves every flight, port, city
        // and time field unset.
        if (null != flighInfos && flighInfos.size() > 0) {
            JSONObject flighInfo = flighInfos.getJSONObject(0);
            planeOrderModel.setAirline(flighInfo.getString("airline"));
            planeOrderModel.setAirlineName(flighInfo.getString("airlineName"));
            planeOrderModel.setCabin(flighInfo.getString("cabin"));
            planeOrderModel.setCabinClass(flighInfo.getString("cabinClass"));
            planeOrderModel.setFlightNo(flighInfo.getString("flightNo"));
            planeOrderModel.setFromCity(flighInfo.getString("fromCity"));
            planeOrderModel.setFromCityName(flighInfo.getString("fromCityName"));
            planeOrderModel.setLandingPort(flighInfo.getString("landingPort"));
            planeOrderModel.setLandingPortName(flighInfo.getString("landingPortName"));
            planeOrderModel.setLandingTime(TripCommonUtil.convertToDate(flighInfo.getString("landingTime")));
            planeOrderModel.setTakeoffPort(flighInfo.getString("takeoffPort"));
            planeOrderModel.setTakeoffPortName(flighInfo.getString("takeoffPortName"));
            planeOrderModel.setTakeoffTime(TripCommonUtil.convertToDate(flighInfo.getString("takeoffTime")));
            planeOrderModel.setToCity(flighInfo.getString("toCity"));
            planeOrderModel.setToCityName(flighInfo.getString("toCityName"));
        }
        planeOrderModel.setItinerarynum(orderJson.getString("handleRouteNum"));

        // When the key is absent, conversion is skipped and the itinerary date stays unset.
        if (orderJson.getString("handleRoutePrintDate") != null) {
            planeOrderModel.setItinerarydate(TripCommonUtil.convertToDate(orderJson.getString("handleRoutePrintDate")));
        }
        //行程单下载链接
        planeOrderModel.setDownloadlink(orderJson.getString("handleRoutePath"));
        //超标标识
        BigDecimal lowestPirce = orderJson.getBigDecimal("lowestPrice");
        planeOrderModel.setLowestPirce(lowestPirce);
        // The flag is "1" when the ticket price is at or below the lowest price, e.g. 800 against
        // 850, and "0" when it is above, e.g. 900 against 850. A missing amount leaves the flag
        // unset.
        if (lowestPirce != null && ticketPrice != null) {
            String islowestPirce = ticketPrice.compareTo(lowestPirce) <= 0 ? "1" : "0";
            planeOrderModel.setIsLowestPirce(islowestPirce);
        }

        orderModels.add(planeOrderModel);

        return orderModels;

    }

    /**
     * Only the exact string "1" maps to A; "0", null and anything else map to B.
     */
    private static AbstractOrderModel.OrderNatrue setOrderNatrue(String orderNatrue) {
        if ("1".equals(orderNatrue)) { //因公(商旅0:因私 1:因公)
            return AbstractOrderModel.OrderNatrue.A;
        } else {//因私
            return AbstractOrderModel.OrderNatrue.B;
        }
    }


    /**
     * Several supplier codes share each target through fall-through. For example, 50301, 105010,
     * 105021 and 105030 all give B. Here 30000 gives L. Unknown codes fall to A, as do 40000 and
     * 103020.
     */
    private static PlaneOrderModel.OrderStatus setOrderStatus(String string) {
        switch (string) {
            case "50301":  //退票完成
            case "105010":
            case "105021":
            case "105030":
                return PlaneOrderModel.OrderStatus.B;
            case "50302":  //改签完成
            case "105020": // 改签成功
                return PlaneOrderModel.OrderStatus.C;
            case "50201":  //申请退票
            case "106010": // 退票申请中
            case "106020": // 退票审核通过
            case "104010": // 退票申请中
            case "106030":
                return PlaneOrderModel.OrderStatus.D;
            case "50202":  //申请改签
            case "106021":
            case "104020": // 申请改签
            case "106040":
                return PlaneOrderModel.OrderStatus.E;
            case "10000":  //订单取消(退款)
                return PlaneOrderModel.OrderStatus.F;
            case "20000":  //订单改期(退款)
                return PlaneOrderModel.OrderStatus.G;
            case "30000":  // 已取消
                return PlaneOrderModel.OrderStatus.L;
            case "40100":  //正常(订票)
            case "100000": // 提交订单
            case "101000": // 处理中
            case "101010": // 处理中_锁仓中
            case "101011": // 支付失败
            case "101020": // 处理中-转线下
            case "101030":
            case "102010": // 预定成功
            case "102020": // 出票中
            case "102030": // 出票成功
            case "102040":
            case "103010":
                return PlaneOrderModel.OrderStatus.H;
            case "50203":  //自动退票
                return PlaneOrderModel.OrderStatus.I;
            case "40000":  //正常(改签)
            case "103020": // 改签成功
                return PlaneOrderModel.OrderStatus.A;
            default:  // 其余状态按正常处理
                return PlaneOrderModel.OrderStatus.A;
        }
    }


    //机票出票O, 退票T, 改签G
    private static AbstractOrderModel.OrderType setOrderType(String orderType) {
        // The match is case-insensitive. Anything other than O or T, null included, becomes G, so
        // a missing type is treated as a change.
        if ("O".equalsIgnoreCase(orderType)) { //机票出票(O)
            return AbstractOrderModel.OrderType.O;
        } else if ("T".equalsIgnoreCase(orderType)){//退票T
            return AbstractOrderModel.OrderType.T;
        } else {//改签G
            return AbstractOrderModel.OrderType.G;
        }
    }

    private static AbstractOrderModel.ProductType setProductType(String productType) {
        // Only "1" maps to A; every other value, null included, maps to B.
        if ("1".equals(productType)) { //公司支付 1:公司支付 0:个人支付
            return AbstractOrderModel.ProductType.A;
        } else {//个人支付
            return AbstractOrderModel.ProductType.B;
        }
    }

}
