/*
 * Converts one hotel settlement-detail JSON record into checking-bill detail models, one per entry
 * in ClientDetailList. convert first builds a template model from SettlementDetail, OrderDetail
 * and HotelDetail, computing room, service and total amounts according to PayType. It then clones
 * the template for each traveler. With several travelers, the amounts are split evenly with
 * truncation and the rounding remainder goes to the first traveler. For refund records (DetailType
 * "R"), each clone is replaced by a refund copy whose order number ends in "-T1".
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelCheckingBillDetailModel;
import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * @Description 酒店对账明细字段转换
 */
public class CTripHotelCheckingDetailConvert {

    /**
     * Precondition: SettlementDetail, OrderDetail, HotelDetail, ClientDetailList, IsDomestic and
     * all fee keys must be present, since each is used without a null check.
     * CloneNotSupportedException comes from the clone calls. An empty ClientDetailList gives an
     * empty result.
     */
    public static List<AbstractCheckingBillDetailModel> convert(JSONObject settlementInfoDetailObject) throws CloneNotSupportedException {

        List<AbstractCheckingBillDetailModel> details = new ArrayList<>(4);

        HotelCheckingBillDetailModel hotelCheckingBillDetailModel = new HotelCheckingBillDetailModel();

        JSONObject settlementDetailObject = settlementInfoDetailObject.getJSONObject("SettlementDetail");
        JSONObject orderDetailObject = settlementInfoDetailObject.getJSONObject("OrderDetail");
        JSONObject hotelDetailObject = settlementInfoDetailObject.getJSONObject("HotelDetail");

        String journeyID = orderDetailObject.getString("HotelRelatedJourneyNo");

        hotelCheckingBillDetailModel.setParentordernum(settlementDetailObject.getString("OrderID")); //父订单号
        hotelCheckingBillDetailModel.setOaBillNum(journeyID); //OA单号
        hotelCheckingBillDetailModel.setBatchno(settlementDetailObject.getString("AccCheckBatchNo")); //对账批次号
        hotelCheckingBillDetailModel.setServer(Supplier.XIECHENG.name()); //供应商
        hotelCheckingBillDetailModel.setAccountID(settlementDetailObject.getIntValue("AccountId")); //客户ID

        // The settlement key is spelled "Createtime" and, like the other hotel dates, uses the
        // millisecond pattern.
        Date createTime        = TripCommonUtil.strToDate(settlementDetailObject.getString("Createtime"),"yyyy-MM-dd HH:mm:ss.SSS");
        Date orderDate         = TripCommonUtil.strToDate(orderDetailObject.getString("OrderDate"),"yyyy-MM-dd HH:mm:ss.SSS");

        hotelCheckingBillDetailModel.setOrderDate(orderDate); //订单日期
        hotelCheckingBillDetailModel.setHappendDate(createTime); //发生时间


        BigDecimal amount = settlementDetailObject.getBigDecimal("Amount");   //金额
        BigDecimal servicefee = settlementDetailObject.getBigDecimal("Servicefee");//服务费
        BigDecimal extraCharge = settlementDetailObject.getBigDecimal("ExtraCharge"); //携程费用
        BigDecimal frontendServiceFee =  settlementDetailObject.getBigDecimal("FrontendServiceFee"); //前端服务费
        BigDecimal expressFee = settlementDetailObject.getBigDecimal("ExpressFee"); //快递费
        BigDecimal settlementPersonAmt = orderDetailObject.getBigDecimal("SettlementPersonAmt");//自费金额

        // Example: Amount 500, FrontendServiceFee 20, ExpressFee 10 and SettlementPersonAmt 50
        // give a room amount of 520.00.
        hotelCheckingBillDetailModel.setRoomAmount(amount
                .subtract(frontendServiceFee)
                .subtract(expressFee)
                .add(settlementPersonAmt).setScale(2, RoundingMode.HALF_UP));//住宿费用

        // With PayType "Y" and the figures above plus Servicefee 15 and ExtraCharge 5, the service
        // fee is 20+10+15+5 = 50.00 and the total is 500+15+5 = 520.00. Any other PayType sets
        // both service fee and total to Servicefee alone.
        if (null != settlementDetailObject && "Y".equals(settlementDetailObject.getString("PayType"))){
            hotelCheckingBillDetailModel.setServiceFee(frontendServiceFee.add(expressFee).add(servicefee).add(extraCharge).setScale(2, RoundingMode.HALF_UP));//服务费
            hotelCheckingBillDetailModel.setTotalAmount(amount.add(servicefee).add(extraCharge).setScale(2, RoundingMode.HALF_UP));//总费用 (含计算的服务费与附加费 and 城市附加费)

        } else {
            hotelCheckingBillDetailModel.setServiceFee(servicefee.setScale(2, RoundingMode.HALF_UP));//服务费
            hotelCheckingBillDetailModel.setTotalAmount(servicefee.setScale(2, RoundingMode.HALF_UP));//总费用 (含计算的服务费与附加费 and 城市附加费)//传服务费
        }
        // Unlike the other amounts, the personal fee is stored without rescaling, so it keeps the
        // scale received.
        hotelCheckingBillDetailModel.setPersonalFee(settlementPersonAmt);//自费金额



        hotelCheckingBillDetailModel.setOrderNatrue(AbstractOrderModel.OrderNatrue.A); //公私属性
        hotelCheckingBillDetailModel.setOrderType(AbstractOrderModel.OrderType.O);    //订单类别(订单/退款单/订单拆分)
        hotelCheckingBillDetailModel.setOrderNum(settlementDetailObject.getString("OrderID")); //订单号
        // Every base detail starts with status G; only refund copies below change it.
        hotelCheckingBillDetailModel.setOrderStatus(HotelOrderModel.OrderStatus.G); //酒店订单状态
        hotelCheckingBillDetailModel.setProductType(setProductType(settlementDetailObject.getString("PayType"))); //产品类别(现付/月结)
        hotelCheckingBillDetailModel.setSourceBookedId(orderDetailObject.getString("EmployeeID")); //预定人员工id
        hotelCheckingBillDetailModel.setBookedname(orderDetailObject.getString("EmployeeName")); //预定人员名称
        hotelCheckingBillDetailModel.setHotelName(hotelDetailObject.getString("HotelName")); //酒店名称
        // getBoolean returns a Boolean that is unboxed here, so IsDomestic must be present.
        // Domestic hotels get OrderSort A with operation A; others get OrderSort B with operation
        // E.
        if (hotelDetailObject.getBoolean("IsDomestic")){
            hotelCheckingBillDetailModel.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.A);     //订单类别(国内/国际)
            hotelCheckingBillDetailModel.setOperationType(AbstractOrderModel.OperationType.A); //操作类型(取消/销订单/改签)
        } else {
            hotelCheckingBillDetailModel.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.B);     //订单类别(国内/国际)
            hotelCheckingBillDetailModel.setOperationType(AbstractOrderModel.OperationType.E); //操作类型(取消/销订单/改签)
        }
        hotelCheckingBillDetailModel.setCheckindate(TripCommonUtil.strToDate(orderDetailObject.getString("StartTime"),"yyyy-MM-dd HH:mm:ss.SSS"));  //入住日期
        hotelCheckingBillDetailModel.setCheckoutdate(TripCommonUtil.strToDate(orderDetailObject.getString("EndTime"),"yyyy-MM-dd HH:mm:ss.SSS")); //退房日期
        hotelCheckingBillDetailModel.setRoomstylename(orderDetailObject.getString("RoomName")); //房型名称
        hotelCheckingBillDetailModel.setRoomcount(orderDetailObject.getIntValue("RoomQuantity")); //房间数
        hotelCheckingBillDetailModel.setCityName(hotelDetailObject.getString("CityName")); //城市名称

        JSONArray travelers = orderDetailObject.getJSONArray("ClientDetailList");
        final int size = travelers.size();
        for (int j = 0; j < size; j++) {
            // Each traveler gets their own clone, so per-traveler setters leave the template
            // untouched. The split below always reads the template's undivided amounts, never a
            // clone's.
            HotelCheckingBillDetailModel checkingDetail = (HotelCheckingBillDetailModel) hotelCheckingBillDetailModel.clone();
            JSONObject traveler = travelers.getJSONObject(j);
            checkingDetail.setSourcetravelerid(traveler.getString("EmployeeID")); //旅客员工Id
            checkingDetail.setTravelername(traveler.getString("ClientName")); //旅客姓名
            // A single traveler keeps the template's order number and amounts unchanged.
            if(size > 1){
                // Travelers are numbered from 1, so with three travelers the order numbers end in
                // "-1", "-2" and "-3".
                checkingDetail.setOrderNum(hotelCheckingBillDetailModel.getOrderNum() + "-" + (j + 1));
                //1、将总费用除以人数，并向下截取保留两位小数，命名为n
                BigDecimal amount_down = hotelCheckingBillDetailModel.getTotalAmount().divide(new BigDecimal(size),2, RoundingMode.DOWN);
                BigDecimal service_down = hotelCheckingBillDetailModel.getServiceFee().divide(new BigDecimal(size),2,RoundingMode.DOWN);
                BigDecimal room_down = hotelCheckingBillDetailModel.getRoomAmount().divide(new BigDecimal(size),2,RoundingMode.DOWN);
                BigDecimal personal_down = hotelCheckingBillDetailModel.getPersonalFee().divide(new BigDecimal(size),2,RoundingMode.DOWN);
                //2、将第一笔总费用赋值为：总费用减去（n*（人数-1）），其余的总费用赋值为n
                if(j == 0){
                    // Example: a total of 100.00 split over 3 travelers gives n = 33.33. The first
                    // traveler gets 100.00 − 66.66 = 33.34 and the others 33.33 each, so the parts
                    // add back to exactly 100.00. The same rule applies to service fee, room
                    // amount and personal fee.
                    BigDecimal amount_rest = hotelCheckingBillDetailModel.getTotalAmount().subtract(amount_down.multiply(new BigDecimal(size - 1)));
                    BigDecimal service_rest = hotelCheckingBillDetailModel.getServiceFee().subtract(service_down.multiply(new BigDecimal(size - 1)));
                    BigDecimal room_rest = hotelCheckingBillDetailModel.getRoomAmount().subtract(room_down.multiply(new BigDecimal(size - 1)));
                    BigDecimal personal_rest = hotelCheckingBillDetailModel.getPersonalFee().subtract(personal_down.multiply(new BigDecimal(size -1)));
                    checkingDetail.setTotalAmount(amount_rest);
                    checkingDetail.setServiceFee(service_rest);
                    checkingDetail.setRoomAmount(room_rest);
                    checkingDetail.setPersonalFee(personal_rest);
                }else {
                    checkingDetail.setTotalAmount(amount_down);
                    checkingDetail.setServiceFee(service_down);
                    checkingDetail.setRoomAmount(room_down);
                    checkingDetail.setPersonalFee(personal_down);
                }
            }
            //退款
            if("R".equals(settlementDetailObject.getString("DetailType"))) {
                HotelCheckingBillDetailModel rCheckingDetail = (HotelCheckingBillDetailModel)checkingDetail.clone();
                rCheckingDetail.setOrderNum(checkingDetail.getOrderNum() + "-T1");
                rCheckingDetail.setOrderStatus(HotelOrderModel.OrderStatus.I);
                rCheckingDetail.setOrderType(AbstractOrderModel.OrderType.T);      //订单类别(订单/退款单/订单拆分)
                details.add(rCheckingDetail);
            }else {
                details.add(checkingDetail);
            }
        }
        return details;
    }

    /**
     * @Description //设置酒店产品类型
     * @param productType 产品类型
     * @return ProductType
     */
    private static AbstractOrderModel.ProductType setProductType(String productType) {
        // Only PayType "Y" maps to ProductType.A; any other value, including null, maps to B. This
        // is the same test that picks the amount branch above.
        if ("Y".equals(productType)){
            return AbstractOrderModel.ProductType.A;
        }else {
            return AbstractOrderModel.ProductType.B;
        }
    }
}
