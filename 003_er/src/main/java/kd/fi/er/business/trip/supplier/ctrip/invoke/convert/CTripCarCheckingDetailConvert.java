/*
 * Turns one car settlement-detail JSON record into a list holding at most one
 * VehicleCheckingBillDetailModel. convert reads SettlementBaseInfo first and returns an empty list
 * unless its ProductType is 4. Otherwise it takes the order, corporate and quick-product sections
 * from OrderDetail and copies identifiers, dates, addresses and amounts into the model. The
 * SelType code drives two things: the product type, through setCarProductType, and which amount
 * formula applies.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke.convert;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.VehicleCheckingBillDetailModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * @Description 携程接收 差旅-用车对账字段转换
 */
public class CTripCarCheckingDetailConvert {

    /**
     * Precondition: SettlementBaseInfo must be present. For product type 4, OrderDetail with
     * OrderBaseInfo, CorpInfo and QuickProductInfo must also be present, since each is read
     * without a null check. Each call returns a new list, so lists from several records can be
     * merged.
     */
    public static List<AbstractCheckingBillDetailModel> convert(JSONObject settlementInfoDetailObject){

        List<AbstractCheckingBillDetailModel> detailsList = new ArrayList<>(4);
        VehicleCheckingBillDetailModel vehicleCheckingBillDetailModel = new VehicleCheckingBillDetailModel();

        JSONObject settlementBaseInfo = settlementInfoDetailObject.getJSONObject("SettlementBaseInfo");

        // fastjson's getIntValue yields 0 for a missing key, so a record without ProductType falls
        // into the early return and gives an empty list.
        int productType = settlementBaseInfo.getIntValue("ProductType");
        if (productType != 4){
            return detailsList;
        }


        JSONObject orderDetail = settlementInfoDetailObject.getJSONObject("OrderDetail");

        JSONObject carOrderBaseInfo = orderDetail.getJSONObject("OrderBaseInfo");
        JSONObject carOrderCorpInfo = orderDetail.getJSONObject("CorpInfo");
        JSONObject carOrderQuickProductInfo = orderDetail.getJSONObject("QuickProductInfo"); //快车产品信息


        vehicleCheckingBillDetailModel.setServer(Supplier.XIECHENG.name());
        vehicleCheckingBillDetailModel.setAccountID(carOrderCorpInfo.getIntValue("AccountId"));
        vehicleCheckingBillDetailModel.setOaBillNum(carOrderBaseInfo.getString("CorpTravelEndorsementId"));
        vehicleCheckingBillDetailModel.setOperationType(AbstractOrderModel.OperationType.C);
        vehicleCheckingBillDetailModel.setOrderstatus(carOrderBaseInfo.getString("OrderStatus"));


        // The settlement and order dates use a second-precision pattern, while the quick-product
        // times below use a millisecond pattern, so each field must arrive in its own format.
        String createTimeStr = settlementBaseInfo.getString("CreateTime");
        Date createTime = TripCommonUtil.strToDate(createTimeStr,"yyyy-MM-dd HH:mm:ss");
        String orderDateStr = carOrderBaseInfo.getString("OrderDate");
        Date orderDate = TripCommonUtil.strToDate(orderDateStr,"yyyy-MM-dd HH:mm:ss");

        vehicleCheckingBillDetailModel.setHappendDate(createTime);
        vehicleCheckingBillDetailModel.setOrderDate(orderDate);
        vehicleCheckingBillDetailModel.setOrderNatrue(AbstractOrderModel.OrderNatrue.A);
        vehicleCheckingBillDetailModel.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.A);
        // The same OrderID fills both the order number and the parent order number, because a car
        // settlement line is not split into child orders here.
        vehicleCheckingBillDetailModel.setOrderNum(carOrderBaseInfo.getString("OrderID"));
        vehicleCheckingBillDetailModel.setParentordernum(carOrderBaseInfo.getString("OrderID"));
        vehicleCheckingBillDetailModel.setOrderType(AbstractOrderModel.OrderType.O);
        // The same SelType value also selects the amount branch further down, so "M" gives both
        // product type A and the full fee formula.
        vehicleCheckingBillDetailModel.setProductType(setCarProductType(settlementBaseInfo.getString("SelType")));

        vehicleCheckingBillDetailModel.setBatchno(settlementBaseInfo.getString("BatchNo"));
        vehicleCheckingBillDetailModel.setSourceBookedId(carOrderBaseInfo.getString("PreEmployeeID"));
        vehicleCheckingBillDetailModel.setCityName(carOrderQuickProductInfo.getString("DepartureCityName"));

        vehicleCheckingBillDetailModel.setDepartAddress(carOrderQuickProductInfo.getString("DepartureAddressDetail"));
        vehicleCheckingBillDetailModel.setArriveAddress(carOrderQuickProductInfo.getString("ArrivalAddressDetail"));
        String serviceBeginTimeStr = carOrderQuickProductInfo.getString("ServiceBeginTime");
        String serviceEndTimeStr = carOrderQuickProductInfo.getString("ServiceEndTime");
        String useTimeStr = carOrderQuickProductInfo.getString("UseTime");
        Date serviceBeginTime = TripCommonUtil.strToDate(serviceBeginTimeStr,"yyyy-MM-dd HH:mm:ss.SSS");
        Date serviceEndTime = TripCommonUtil.strToDate(serviceEndTimeStr,"yyyy-MM-dd HH:mm:ss.SSS");
        Date useTime = TripCommonUtil.strToDate(useTimeStr,"yyyy-MM-dd HH:mm:ss.SSS");
        vehicleCheckingBillDetailModel.setServiceBeginTime(serviceBeginTime);
        vehicleCheckingBillDetailModel.setServiceEndTime(serviceEndTime);
        vehicleCheckingBillDetailModel.setUseTime(useTime);

        // This overwrites the OA bill number set earlier from CorpTravelEndorsementId, so the
        // value kept is CorpInfo's JouneryId.
        vehicleCheckingBillDetailModel.setOaBillNum(carOrderCorpInfo.getString("JouneryId"));
        // UserName fills both the booker name and the passenger name.
        vehicleCheckingBillDetailModel.setBookedname(carOrderBaseInfo.getString("UserName"));

        vehicleCheckingBillDetailModel.setPassegerName(carOrderBaseInfo.getString("UserName"));

        // This amount is read for every record but only used in the "M" branch.
        BigDecimal amount = settlementBaseInfo.getBigDecimal("RealAmountHasPost"); //结算总费用(人民币)

        // Every fee key in this branch must be present, since a missing one gives null and add
        // would then throw. Example: Amount 100, CarValueAddFee 5, CarAddTaxAmount 3, PenaltyFee
        // 0, ServerFee 2, ExpressFee 0, PostServiceFee 1 gives a deal amount of 111.00 and a
        // service fee of 3. The service fee is not rescaled.
        if ("M".equals(settlementBaseInfo.getString("SelType"))){
            vehicleCheckingBillDetailModel.setTotalAmount(amount.setScale(2, RoundingMode.HALF_UP));


            vehicleCheckingBillDetailModel.setServiceFee( //服务费
                    settlementBaseInfo.getBigDecimal("ServerFee")
                    .add(settlementBaseInfo.getBigDecimal("PostServiceFee"))
                    .add(settlementBaseInfo.getBigDecimal("ExpressFee")));

            BigDecimal totalAmount = settlementBaseInfo.getBigDecimal("Amount")  //原费用（含违例费用）
                    .add(settlementBaseInfo.getBigDecimal("CarValueAddFee"))   //专车附加费用
                    .add(settlementBaseInfo.getBigDecimal("CarAddTaxAmount"))  //增值税费用
                    .add(settlementBaseInfo.getBigDecimal("PenaltyFee"))      //违例罚金
                    .add(settlementBaseInfo.getBigDecimal("ServerFee"))       //服务费
                    .add(settlementBaseInfo.getBigDecimal("ExpressFee"))      //快递费
                    .add(settlementBaseInfo.getBigDecimal("PostServiceFee"));
            vehicleCheckingBillDetailModel.setDealAmount(totalAmount.setScale(2, RoundingMode.HALF_UP));

        }else {
            // For any SelType other than "M", total, service fee and deal amount all equal
            // PostServiceFee rounded half-up to two places; for example, 2.345 becomes 2.35.
            vehicleCheckingBillDetailModel.setTotalAmount(settlementBaseInfo.getBigDecimal("PostServiceFee").setScale(2, RoundingMode.HALF_UP));//结算总费用(人民币)
            vehicleCheckingBillDetailModel.setServiceFee(settlementBaseInfo.getBigDecimal("PostServiceFee").setScale(2, RoundingMode.HALF_UP));//服务费
            vehicleCheckingBillDetailModel.setDealAmount(settlementBaseInfo.getBigDecimal("PostServiceFee").setScale(2, RoundingMode.HALF_UP));//结算总费用(人民币)
        }

        // The distance is kept as the raw string from the JSON.
        vehicleCheckingBillDetailModel.setDistance(carOrderQuickProductInfo.getString("NormalDistance"));

        detailsList.add(vehicleCheckingBillDetailModel);
        return detailsList;
    }


    /**
    * @Description //设置用车产品类型
    * @param productType 产品类型
    * @return ProductType
    */
    private static AbstractOrderModel.ProductType setCarProductType(String productType) {
        // Only the exact code "M" maps to ProductType.A; any other value, including null, maps to
        // B.
        if ("M".equals(productType)){
            return AbstractOrderModel.ProductType.A;
        }else {
            return AbstractOrderModel.ProductType.B;
        }
    }
}
