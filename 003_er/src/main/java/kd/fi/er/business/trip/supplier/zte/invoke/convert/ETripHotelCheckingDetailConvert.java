/*
 * Converts one hotel reconciliation record into a list holding at most one
 * HotelCheckingBillDetailModel. convert copies values by key and parses dates with
 * TripCommonUtil.convertToDate. Four private helpers map the errand, payment, status and
 * order-type codes to AbstractOrderModel or HotelOrderModel enum constants. The traveler comes
 * from the first element of the travelers array, and the detail is added only when that array has
 * an element, so callers must handle an empty result.
 */
package kd.fi.er.business.trip.supplier.zte.invoke.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelCheckingBillDetailModel;
import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class ETripHotelCheckingDetailConvert {

    /**
     * The method declares CloneNotSupportedException even though nothing in this body clones, so
     * every caller still has to catch or rethrow it.
     */
    public static List<AbstractCheckingBillDetailModel> convert(JSONObject hotelJson) throws CloneNotSupportedException {

        List<AbstractCheckingBillDetailModel> details = new ArrayList<>();
        HotelCheckingBillDetailModel detail = new HotelCheckingBillDetailModel();
        detail.setOaBillNum(hotelJson.getString("oaBillNum"));
        detail.setOrderNum(hotelJson.getString("orderNum"));
        detail.setServer(Supplier.ZHONGXING.name());
        detail.setOrderDate(TripCommonUtil.convertToDate(hotelJson.getString("orderDate")));
        detail.setTotalAmount(hotelJson.getBigDecimal("totalAmount"));
        detail.setOperationType(AbstractOrderModel.OperationType.A);// 操作类型：A-新增，B-改签，C-退票
        String periodStartStr = hotelJson.getString("periodStartDate");
        // The date is parsed once and reused for both the bill period and the happen date, so the
        // two always match.
        Date periodStartDate = TripCommonUtil.convertToDate(periodStartStr);
        detail.setBillPeriod(periodStartDate);// 账期
        detail.setHappendDate(periodStartDate);// 业务发生日期
        detail.setBatchno(hotelJson.getString("batchno"));
        detail.setOrderNatrue(setOrderNatrue(hotelJson.getString("errandType")));// 差旅类型
        detail.setProductType(setProductType(hotelJson.getString("paymentType")));// 出账类型
        detail.setSourceBookedId(hotelJson.getString("sourceBookedId"));
        detail.setOrderStatus(setOrderStatus(hotelJson.getString("orderStatus")));// 订单状态
        detail.setOrderType(setOrderType(hotelJson.getString("orderType")));// 应收类型
        detail.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.A);// 账单分类
        detail.setPersonalFee(hotelJson.getBigDecimal("paymentPsFee"));// 受账人支付金额

        // The raw value is read so that a non-string value can also be tested through toString. A
        // missing key and a value whose text is empty both store null. A value such as "ABC" is
        // stored as text.
        Object settleMain = hotelJson.get("settleMain");
        if (settleMain == null || settleMain.toString().equals("")) {
            detail.setSettlemain(null);
        } else {
            detail.setSettlemain(hotelJson.getString("settleMain"));
        }

        detail.setHotelName(hotelJson.getString("hotelName"));// 酒店名称
        detail.setRoomAmount(hotelJson.getBigDecimal("roomAmount"));// 成交底价
        detail.setServiceFee(hotelJson.getBigDecimal("serviceFee"));// 服务费
        detail.setUnbookfee(hotelJson.getBigDecimal("unbookFee"));// 无确认单减免
        detail.setCheckindate(TripCommonUtil.convertToDate(hotelJson.getString("checkInDate")));// 入住时间
        detail.setCheckoutdate(TripCommonUtil.convertToDate(hotelJson.getString("checkOutDate")));// 离店时间
        // fastjson getIntValue gives 0 when roomCount is absent, so the room count is never null.
        detail.setRoomcount(hotelJson.getIntValue("roomCount"));// 房间数量
        detail.setRoomstylename(hotelJson.getString("roomStyleName"));
        detail.setParentordernum(hotelJson.getString("orderNum"));// 父订单号取自身订单号

        detail.setBookedname(hotelJson.getString("bookedName"));
        detail.setCityName(hotelJson.getString("cityName"));// 入住城市

        // 只取第一个旅客，无旅客时不生成明细
        JSONArray travelers = hotelJson.getJSONArray("travelers");
        // Travelers after index 0 are ignored. If the array is null or empty, the fully populated
        // detail is dropped and the empty list is returned.
        if (travelers != null && travelers.size() > 0) {
            JSONObject traveler = travelers.getJSONObject(0);
            detail.setSourcetravelerid(traveler.getString("sourceTravelerId"));// 旅客ID
            detail.setTravelername(traveler.getString("travelerName"));// 旅客姓名
            details.add(detail);
        }
        return details;
    }

    /**
     * Only the exact string "1" maps to A. A null, "2" or any other text maps to B.
     */
    private static AbstractOrderModel.OrderNatrue setOrderNatrue(String orderNatrue) {
        if ("1".equals(orderNatrue)) {
            return AbstractOrderModel.OrderNatrue.A;// 因公
        } else {
            return AbstractOrderModel.OrderNatrue.B;// 因私
        }
    }

    /**
     * 订单状态 1-预定,2-已确认,3-已换房,4-已取消,5-不订房,6-离店
     */
    private static HotelOrderModel.OrderStatus setOrderStatus(String orderStatus) {
        // Codes 9, 11, 12, 13 and any other unlisted value fall to A, the same result as "1", so
        // "9" and "1" cannot be told apart afterwards. A null status throws NullPointerException
        // at the switch.
        switch (orderStatus) {
            case "1":
                return HotelOrderModel.OrderStatus.A;// 预定

            case "2":
                return HotelOrderModel.OrderStatus.B;// 已确认

            case "3":
                return HotelOrderModel.OrderStatus.C;// 已换房

            case "4":
                return HotelOrderModel.OrderStatus.D;// 已取消

            case "5":
                return HotelOrderModel.OrderStatus.E;// 不订房

            case "6":
                return HotelOrderModel.OrderStatus.F;// 离店

            case "7":
                return HotelOrderModel.OrderStatus.G;// 入店

            case "8":
                return HotelOrderModel.OrderStatus.H;// 换店

            case "10":
                return HotelOrderModel.OrderStatus.I;// 超客未定

            case "14":
                return HotelOrderModel.OrderStatus.J;// 待定房

            default:
                return HotelOrderModel.OrderStatus.A;// 预定

        }
    }

    /**
     * orderType:应收分类 O-在线预订，T-电话预订，其他-人工预订
     */
    private static AbstractOrderModel.OrderType setOrderType(String orderType) {
        // The comparison ignores case, so "o" and "O" both give O. Because the literal is the
        // receiver, a null orderType does not throw and falls through to G.
        if ("O".equalsIgnoreCase(orderType)) {
            return AbstractOrderModel.OrderType.O;// 在线预订

        } else if ("T".equalsIgnoreCase(orderType)) {
            return AbstractOrderModel.OrderType.T;// T-电话预订

        } else {
            return AbstractOrderModel.OrderType.G;// 人工预订

        }
    }

    /**
     * Only an exact match on "1" gives A. A null or any other code gives B.
     */
    private static AbstractOrderModel.ProductType setProductType(String productType) {
        if ("1".equals(productType)) {
            return AbstractOrderModel.ProductType.A;// 个人垫付

        } else {
            return AbstractOrderModel.ProductType.B;// 公司支付

        }
    }

}
