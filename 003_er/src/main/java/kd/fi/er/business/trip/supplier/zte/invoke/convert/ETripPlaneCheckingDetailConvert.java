/*
 * Turns one supplier plane settlement record, a fastjson object, into a list holding at most one
 * plane checking-bill detail for the ZHONGXING supplier. convert copies most fields straight
 * across and converts date strings through TripCommonUtil.convertToDate. It sends the coded fields
 * (trip purpose, payment type, order status and order type) through the private mapping helpers
 * below. A record whose raw order status is 30000 yields an empty list. Whether a tax value is
 * present decides the order sort and operation type, and the ticket price is compared with the
 * lowest price to set the within-lowest-price flag.
 */
package kd.fi.er.business.trip.supplier.zte.invoke.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.PlaneCheckingBillDetailModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class ETripPlaneCheckingDetailConvert {
    private static final Log logger = LogFactory.getLog(ETripPlaneCheckingDetailConvert.class);

    /**
     * Returns a new list on each call, empty rather than null for a cancelled record. planeJson
     * must be non-null. For records that are not cancelled, orderStatus must also be non-null,
     * because setOrderStatus switches on it and a switch on a null String throws
     * NullPointerException.
     */
    public static List<AbstractCheckingBillDetailModel> convert(JSONObject planeJson) {
        List<AbstractCheckingBillDetailModel> details = new ArrayList<AbstractCheckingBillDetailModel>();
        PlaneCheckingBillDetailModel detail = new PlaneCheckingBillDetailModel();
        // The check reads the raw status string before any mapping. setOrderStatus has no case for
        // 30000, so without this check the record would fall through to the default status A.
        if ("30000".equals(planeJson.getString("orderStatus"))) { //已取消订单不生成明细
            return details;
        }
        detail.setOaBillNum(planeJson.getString("oaBillNum"));
        detail.setOrderNum(planeJson.getString("orderNum"));
        detail.setServer(Supplier.ZHONGXING.name());
        detail.setOrderDate(TripCommonUtil.convertToDate(planeJson.getString("orderDate")));
        detail.setTotalAmount(planeJson.getBigDecimal("totalAmount"));

        // The same period start date feeds both the bill period and the happened date, so plane
        // records read no separate happened-date field.
        String periodStartStr = planeJson.getString("periodStartDate");
        Date periodStartDate = TripCommonUtil.convertToDate(periodStartStr);
        detail.setBillPeriod(periodStartDate);
        detail.setHappendDate(periodStartDate);
        detail.setBatchno(planeJson.getString("batchno"));
        detail.setOrderNatrue(setOrderNatrue(planeJson.getString("errandType")));
        detail.setProductType(setProductType(planeJson.getString("paymentType")));
        detail.setSourceBookedId(planeJson.getString("sourceBookedId"));
        detail.setOrderStatus(setOrderStatus(planeJson.getString("orderStatus")));
        detail.setOrderType(setOrderType(planeJson.getString("orderType")));
        // This value is replaced by demandOrderNum further down when a tax value is present.
        detail.setParentordernum(planeJson.getString("parentOrderNum"));

        Object settleMain = planeJson.get("settleMain");
        // Only a non-null value whose text is non-empty is copied, so an empty settleMain leaves
        // the field unset instead of storing an empty string.
        if (settleMain != null && !settleMain.toString().equals("")) {
            detail.setSettlemain(planeJson.getString("settleMain"));
        }

        detail.setTicketNum(planeJson.getString("ticketNum"));
        logger.info("商旅集成,中兴结算单,CTripPlaneCheckingDetailConvert getItinerarynum" + planeJson.getString("ticketNum"));
        JSONArray flightInfos = planeJson.getJSONArray("flightInfos");
        // Only the first flight segment is read; a missing or empty flightInfos array leaves the
        // flight fields unset.
        JSONObject flightInfo = (flightInfos == null || flightInfos.isEmpty()) ? new JSONObject() : flightInfos.getJSONObject(0);
        detail.setFlightNo(flightInfo.getString("flightNo"));
        detail.setFromCityName(flightInfo.getString("fromCityName"));
        detail.setToCityName(flightInfo.getString("toCityName"));
        detail.setBookedname(planeJson.getString("bookedName"));
        detail.setTravelername(planeJson.getString("travelerName"));
        detail.setSourceTravelerId(planeJson.getString("sourceTravelerId"));
        BigDecimal ticketPrice = planeJson.getBigDecimal("ticketPrice");
        detail.setTicketPrice(ticketPrice);
        detail.setDiscount(planeJson.getBigDecimal("discount"));
        detail.setAirportPrice(planeJson.getBigDecimal("airportPrice"));
        detail.setAirlineName(flightInfo.getString("airlineName"));
        // A non-null tax replaces the airportPrice set above and swaps the parent order number for
        // demandOrderNum, which is null if that key is missing. It also marks the record as sort B
        // with operation D. Without a tax value the record is sort A with operation B.
        if (planeJson.getBigDecimal("tax") != null) {
            detail.setAirportPrice(planeJson.getBigDecimal("tax"));
            detail.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.B);
            detail.setParentordernum(planeJson.getString("demandOrderNum"));
            detail.setOperationType(AbstractOrderModel.OperationType.D);
        } else {
            detail.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.A);
            detail.setOperationType(AbstractOrderModel.OperationType.B);
        }
        detail.setFuelPrice(planeJson.getBigDecimal("fuelPrice"));
        detail.setRefundAmount(planeJson.getBigDecimal("refundAmount"));
        detail.setAssuranceAmount(planeJson.getBigDecimal("assuranceAmount"));
        detail.setServiceFee(planeJson.getBigDecimal("serviceFee"));
        detail.setCabin(flightInfo.getString("cabin"));
        detail.setCabinClass(flightInfo.getString("cabinClass"));
        detail.setTakeOffTime(TripCommonUtil.convertToDate(flightInfo.getString("takeoffTime")));
        detail.setLandingtime(TripCommonUtil.convertToDate(flightInfo.getString("landingTime")));
        detail.setItinerarynum(planeJson.getString("handleRouteNum"));
        // When the key is absent, conversion is skipped and the itinerary date stays unset.
        if (planeJson.getString("handleRoutePrintDate") != null) {
            detail.setItinerarydate(TripCommonUtil.convertToDate(planeJson.getString("handleRoutePrintDate")));
        }
        detail.setTicketstatus(planeJson.getString("ticketStatus"));
        detail.setDownloadlink(planeJson.getString("handleRoutePath"));
        //超标标识
        BigDecimal lowestPirce = planeJson.getBigDecimal("lowestPrice");
        detail.setLowestPirce(lowestPirce);
        // The flag is "1" when the ticket price is at or below the lowest price, and "0" when it
        // is above. For example, ticket 800 against lowest 850 gives "1", and 900 against 850
        // gives "0". If either amount is missing, the flag stays unset.
        if (lowestPirce != null && ticketPrice != null) {
            String islowestPirce = ticketPrice.compareTo(lowestPirce) <= 0 ? "1" : "0";
            detail.setIsLowestPirce(islowestPirce);
        }
        details.add(detail);

        return details;

    }

    /**
     * Only the exact string "1" maps to A. "0", null and any other value map to B.
     */
    private static AbstractOrderModel.OrderNatrue setOrderNatrue(String orderNatrue) {
        if ("1".equals(orderNatrue)) { //因公(商旅0:因私 1:因公)
            return AbstractOrderModel.OrderNatrue.A;
        } else {//因私
            return AbstractOrderModel.OrderNatrue.B;
        }
    }


    /**
     * Maps supplier status codes onto PlaneOrderModel.OrderStatus. Unknown codes give A, the same
     * as 40000. This covers a smaller code set than ETripPlaneOrderConvert.setOrderStatus and has
     * no case for 30000.
     */
    private static PlaneOrderModel.OrderStatus setOrderStatus(String string) {
        switch (string) {
            case "50301":  //退票完成
                return PlaneOrderModel.OrderStatus.B;
            case "50302":  //改签完成
                return PlaneOrderModel.OrderStatus.C;
            case "50201":  //申请退票
                return PlaneOrderModel.OrderStatus.D;
            case "50202":  //申请改签
                return PlaneOrderModel.OrderStatus.E;
            case "10000":  //订单取消(退款)
                return PlaneOrderModel.OrderStatus.F;
            case "20000":  //订单改期(退款)
                return PlaneOrderModel.OrderStatus.G;
            case "40100":  //正常(订票)
                return PlaneOrderModel.OrderStatus.H;
            case "50203":  //自动退票
                return PlaneOrderModel.OrderStatus.I;
            case "40000":  //正常(改签)
                return PlaneOrderModel.OrderStatus.A;
            default:  // 其余状态按正常处理
                return PlaneOrderModel.OrderStatus.A;
        }
    }


    /**
     * Compared case-insensitively, so "o" and "t" also match. Any other value, null included,
     * falls to G.
     */
    private static AbstractOrderModel.OrderType setOrderType(String orderType) {
        if ("O".equalsIgnoreCase(orderType)) { //机票出票(O)
            return AbstractOrderModel.OrderType.O;
        } else if ("T".equalsIgnoreCase(orderType)){//退票T
            return AbstractOrderModel.OrderType.T;
        } else {//改签G
            return AbstractOrderModel.OrderType.G;
        }
    }

    /**
     * Only "1" maps to A; every other value, null included, maps to B.
     */
    private static AbstractOrderModel.ProductType setProductType(String productType) {
        if ("1".equals(productType)) { //公司支付 1:公司支付 0:个人支付
            return AbstractOrderModel.ProductType.A;
        } else {//个人支付
            return AbstractOrderModel.ProductType.B;
        }
    }

}
