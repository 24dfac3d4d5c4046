/*
 * Turns one Ctrip train settlement record into a checking-bill detail model and returns it alone
 * in a list. The record carries four JSON sections: order, passenger, ticket and settlement
 * detail. The order number is built through CorpSync from the order ID, passenger name and arrival
 * city, then the detail type and subtype are appended. CTripPropMapping maps the type, product and
 * status codes. The ticket section is optional, and without it the route, time, train and seat
 * fields stay unset.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke.convert;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.TrainCheckingBillDetailModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CTripPropMapping;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class CTripTrainCheckingDetailConvert {

    /**
     * The order, passenger and detail sections must be present, because their fields are read
     * without a null check; a missing one ends in a NullPointerException.
     */
    public static List<AbstractCheckingBillDetailModel> convert(JSONObject OrderSettlementList) {
        List<AbstractCheckingBillDetailModel> details = new ArrayList<>(4);
        TrainCheckingBillDetailModel trainCheckingBillDetailModel = new TrainCheckingBillDetailModel();
        JSONObject traintOrderSettlementBaseInfo = OrderSettlementList.getJSONObject("TrainSettlementOrder");
        JSONObject traintSettlementPassengerInfo = OrderSettlementList.getJSONObject("TrainSettlementPassenger");
        JSONObject traintSettlementTicketInfo = OrderSettlementList.getJSONObject("TrainSettlementTicket");

        JSONObject trainSettlementDetailInfo = OrderSettlementList.getJSONObject("TrainSettlementDetail");
        String orderID = traintOrderSettlementBaseInfo.getString("OrderId");
        String passengerName = traintSettlementPassengerInfo.getString("PassengerName");
        // Read first because the arrival city is part of the order number; it stays null when
        // there is no ticket section, and the number then holds only the order ID and passenger
        // name.
        String arriveaddress = null;// 到达地
        if (traintSettlementTicketInfo != null) {
            arriveaddress = traintSettlementTicketInfo.getString("ArrivalCityName");
        }
        //订单类型 订单类型O出票/R退票/A改签
        String detailType = trainSettlementDetailInfo.getString("DetailType");
        // 子类型
        String subDetailType = trainSettlementDetailInfo.getString("SubDetailType");
        String orderNumNotype = CorpSync.splicOrderNumNotype(orderID, passengerName, arriveaddress);
        // Example: order 1001, passenger P, arrival city X, DetailType R and SubDetailType S give
        // 1001-P-X-R-S; a null type or subtype is concatenated as the text null.
        trainCheckingBillDetailModel.setOrderNum(orderNumNotype + "-" + detailType + "-" + subDetailType);
        trainCheckingBillDetailModel.setBookedname(traintOrderSettlementBaseInfo.getString("UserName"));
        trainCheckingBillDetailModel.setSourceBookedId(traintOrderSettlementBaseInfo.getString("PreEmployeeID"));
        trainCheckingBillDetailModel.setPassegername(passengerName);
        trainCheckingBillDetailModel.setPasseger(traintSettlementPassengerInfo.getString("EmployeeID"));
        trainCheckingBillDetailModel.setBatchno(trainSettlementDetailInfo.getString("BatchNo"));
        trainCheckingBillDetailModel.setOaBillNum(traintOrderSettlementBaseInfo.getString("JouneryID"));
        Date orderDate = TripCommonUtil.strToDate(traintOrderSettlementBaseInfo.getString("TargetDate"), "yyyy-MM-dd HH:mm:ss.SSS");
        trainCheckingBillDetailModel.setOrderDate(orderDate);
        Date happendDate = TripCommonUtil.strToDate(trainSettlementDetailInfo.getString("Createtime"), "yyyy-MM-dd HH:mm:ss.SSS");
        trainCheckingBillDetailModel.setHappendDate(happendDate);
        // The parent number is the bare order ID, without the passenger, city and type parts added
        // above.
        trainCheckingBillDetailModel.setParentordernum(orderID);
        trainCheckingBillDetailModel.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.A);
        trainCheckingBillDetailModel.setOrderNatrue(AbstractOrderModel.OrderNatrue.A);
        String pageProductType = trainSettlementDetailInfo.getString("SettlementType");
        // SettlementType M maps to product type A; anything else, null included, maps to B.
        trainCheckingBillDetailModel.setProductType(CTripPropMapping.setProductType(pageProductType));
        // R gives order type T and A gives G, ignoring case; any other value, null included, gives
        // O.
        AbstractOrderModel.OrderType orderType = CTripPropMapping.setOrderType(detailType);
        trainCheckingBillDetailModel.setOrderType(orderType);
        trainCheckingBillDetailModel.setServer(Supplier.XIECHENG.name());
        if (traintSettlementTicketInfo != null) {
            trainCheckingBillDetailModel.setDepartAddress(traintSettlementTicketInfo.getString("DepartureCityName"));
            trainCheckingBillDetailModel.setArriveAddress(arriveaddress);
            trainCheckingBillDetailModel.setDepartCity(traintSettlementTicketInfo.getString("DepartureCityName"));
            trainCheckingBillDetailModel.setArriveCity(arriveaddress);
            Date departureDate = TripCommonUtil.strToDate(traintSettlementTicketInfo.getString("DepartureDate"), "yyyy-MM-dd HH:mm:ss.SSS");
            trainCheckingBillDetailModel.setDepartTime(departureDate);
            Date arrivalDate = TripCommonUtil.strToDate(traintSettlementTicketInfo.getString("ArrivalDate"), "yyyy-MM-dd HH:mm:ss.SSS");
            trainCheckingBillDetailModel.setArriveTime(arrivalDate);
            trainCheckingBillDetailModel.setVendorname(traintSettlementTicketInfo.getString("TrainName"));
            // Seat names are looked up in the TTripPropMapping seat map; a name missing from it
            // leaves the seat null.
            trainCheckingBillDetailModel.setTrainseat(TTripPropMapping.trainSeatMap().get(traintSettlementTicketInfo.getString("FirstSeatTypeName")));
        }
        // Amounts are read as BigDecimal; an absent field leaves that amount null.
        trainCheckingBillDetailModel.setTotalAmount(trainSettlementDetailInfo.getBigDecimal("RealAmount"));
        trainCheckingBillDetailModel.setServiceFee(trainSettlementDetailInfo.getBigDecimal("ServerFee"));
        trainCheckingBillDetailModel.setRefundamount(trainSettlementDetailInfo.getBigDecimal("CancelFee"));
        trainCheckingBillDetailModel.setAssuranceAmount(trainSettlementDetailInfo.getBigDecimal("InsuranceFee"));
        trainCheckingBillDetailModel.setTicketPrice(trainSettlementDetailInfo.getBigDecimal("Price"));
        // Status is derived from the detail type: O gives 1, A gives 2 and R gives 3. The lookup
        // is exact, so any other type, lower case included, yields a null status.
        String orderStatus = CTripPropMapping.ctripTrainOrderStatusMap().get(detailType);
        trainCheckingBillDetailModel.setOperationType(AbstractOrderModel.OperationType.F);
        trainCheckingBillDetailModel.setOrderStatus(orderStatus);
        details.add(trainCheckingBillDetailModel);
        return details;
    }
}
