/*
 * Builds a HotelOrderModel from one hotel order record in fastjson form and returns it in a list.
 * The list is empty when the record has no travelers. The record is logged, values are copied by
 * key, dates go through TripCommonUtil.convertToDate, and four private helpers turn the errand,
 * payment, status and order-type codes into enum constants. Those helpers follow the same rules as
 * the hotel checking-detail converter. This converter differs in that it reads the parent order
 * number from its own parentOrderNum key, and it also fills the original order number, hotel
 * address and status name.
 */
package kd.fi.er.business.trip.supplier.zte.invoke.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class ETripHotelOrderConvert {

    private static final Log logger = LogFactory.getLog(ETripHotelOrderConvert.class);

    /**
     * 中兴酒店订单转换
     *
     * @param orderJson 中兴酒店订单
     */
    public static List<AbstractOrderModel> convert(JSONObject orderJson) throws CloneNotSupportedException {
        // The whole JSON text is logged at info level before mapping, including records that end
        // up producing no order.
        logger.info("商旅集成,中兴订单,接收酒店订单" + orderJson.toJSONString());
        // The list is sized for four entries, but at most one model is added to it.
        List<AbstractOrderModel> orderModels = Lists.newArrayListWithExpectedSize(4);
        HotelOrderModel hotelOrderModel = new HotelOrderModel();
        hotelOrderModel.setOriOrderNum(orderJson.getString("oriOrderNum"));
        hotelOrderModel.setBookedName(orderJson.getString("bookedDeptName"));
        hotelOrderModel.setCityName(orderJson.getString("cityName"));
        hotelOrderModel.setRoomStyleName(orderJson.getString("roomStyleName"));
        hotelOrderModel.setRoomStyleName(orderJson.getString("roomStyleName"));
        hotelOrderModel.setHotelAddress(orderJson.getString("hotelAddress"));
        // fastjson getIntValue gives 0 when roomCount is missing, so the room count is never null.
        hotelOrderModel.setRoomCount(orderJson.getIntValue("roomCount"));
        hotelOrderModel.setUnbookFee(orderJson.getBigDecimal("unbookFee"));
        hotelOrderModel.setHotelName(orderJson.getString("hotelName"));
        hotelOrderModel.setTotalAmount(orderJson.getBigDecimal("totalAmount"));
        hotelOrderModel.setServiceFee(orderJson.getBigDecimal("serviceFee"));
        hotelOrderModel.setCheckinDate(TripCommonUtil.convertToDate(orderJson.getString("checkInDate")));
        hotelOrderModel.setCheckoutDate(TripCommonUtil.convertToDate(orderJson.getString("checkOutDate")));
        hotelOrderModel.setOrderDate(TripCommonUtil.convertToDate(orderJson.getString("orderDate")));
        hotelOrderModel.setSourceBookedId(orderJson.getString("sourceBookedId"));
        hotelOrderModel.setOrderNum(orderJson.getString("orderNum"));
        // The parent order number comes from its own key here, while the checking-detail converter
        // copies the order's own number into that field.
        hotelOrderModel.setParentOrderNum(orderJson.getString("parentOrderNum"));
        hotelOrderModel.setOaBillNum(orderJson.getString("oaBillNum"));
        hotelOrderModel.setBookedName(orderJson.getString("bookedName"));
        // The happen date comes from the happendDate key, not from a period start date.
        hotelOrderModel.setHappendDate(TripCommonUtil.convertToDate(orderJson.getString("happendDate")));
        hotelOrderModel.setRoomAmount(orderJson.getBigDecimal("roomAmount"));
        hotelOrderModel.setServer(Supplier.ZHONGXING.name()); // 服务商
        hotelOrderModel.setOrderStatusName(orderJson.getString("orderStatusName"));
        // The four helper calls below share the null handling of their checking-detail twins.
        // Order type, errand type and payment type tolerate null, but a null orderStatus throws
        // NullPointerException.
        hotelOrderModel.setOrderType(setOrderType(orderJson.getString("orderType")));// 应收类型
        hotelOrderModel.setOrderStatus(setOrderStatus(orderJson.getString("orderStatus")));// 订单状态
        hotelOrderModel.setOrderNatrue(setOrderNatrue(orderJson.getString("errandType")));// 差旅类型
        hotelOrderModel.setProductType(setProductType(orderJson.getString("paymentType")));// 出账类型
        hotelOrderModel.setOperationType(AbstractOrderModel.OperationType.A);// 操作类型：A-新增，B-改签，C-退票
        hotelOrderModel.setOrderSort(AbstractOrderModel.OrderSort.A);// 账单分类 A-正常账单，B-非本月行程账单，C-退改签账单
        hotelOrderModel.setPersonalFee(orderJson.getBigDecimal("paymentPsFee"));
        // 只取第一个旅客，无旅客时不生成订单
        JSONArray travelers = orderJson.getJSONArray("travelers");
        // Only index 0 is read, so a two-traveler record yields an order for the first traveler
        // alone.
        if (travelers != null && travelers.size() > 0) {
            JSONObject traveler = travelers.getJSONObject(0);
            // 旅客ID
            hotelOrderModel.setSourceTravelerId(traveler.getString("sourceTravelerId"));
            // 旅客姓名
            hotelOrderModel.setTravelerName(traveler.getString("travelerName"));
            // The model reaches the list only inside this branch, so for a record without
            // travelers every field set above is discarded.
            orderModels.add(hotelOrderModel);

        }

        return orderModels;
    }

    /**
     * Only the exact string "1" gives A. A null, "0" or any other value gives B.
     */
    private static AbstractOrderModel.OrderNatrue setOrderNatrue(String orderNatrue) {
        if ("1".equals(orderNatrue)) {
            // 因公
            return AbstractOrderModel.OrderNatrue.A;
        } else {
            // 因私
            return AbstractOrderModel.OrderNatrue.B;
        }
    }

    /**
     * 订单状态
     * <p>
     * 1-预定
     * <p>
     * 2-已确认
     * <p>
     * 3-已换房
     * <p>
     * 4-已取消
     * <p>
     * 5-不订房
     * <p>
     * 6-离店
     * <p>
     * 7-入店
     */
    private static HotelOrderModel.OrderStatus setOrderStatus(String orderStatus) {
        // The switch handles codes 1 to 8, 10 and 14. A null status throws NullPointerException
        // here, and the catch-all below covers the other codes.
        switch (orderStatus) {
            case "1":
                // 预定
                return HotelOrderModel.OrderStatus.A;

            case "2":
                // 已确认
                return HotelOrderModel.OrderStatus.B;

            case "3":
                // 已换房
                return HotelOrderModel.OrderStatus.C;

            case "4":
                // 已取消
                return HotelOrderModel.OrderStatus.D;

            case "5":
                // 不订房
                return HotelOrderModel.OrderStatus.E;

            case "6":
                // 离店
                return HotelOrderModel.OrderStatus.F;

            case "7":
                // 入店
                return HotelOrderModel.OrderStatus.G;

            case "8":
                // 换店
                return HotelOrderModel.OrderStatus.H;

            case "10":
                // 超客未定
                return HotelOrderModel.OrderStatus.I;

            case "14":
                // 待定房
                return HotelOrderModel.OrderStatus.J;

            default:
                // Unlisted codes such as "9" or "12" map to A, the same constant as "1".
                return HotelOrderModel.OrderStatus.A;

        }
    }

    /**
     * orderType:应收分类 O-在线预订，T-电话预订，其他-人工预订
     */
    private static AbstractOrderModel.OrderType setOrderType(String orderType) {
        // The comparison ignores case, so "t" gives T. Because the literal is the receiver, a null
        // orderType gives G instead of throwing.
        if ("O".equalsIgnoreCase(orderType)) {
            // 在线预订
            return AbstractOrderModel.OrderType.O;
        } else if ("T".equalsIgnoreCase(orderType)) {
            // T-电话预订
            return AbstractOrderModel.OrderType.T;
        } else {
            // 人工预订
            return AbstractOrderModel.OrderType.G;
        }
    }

    private static AbstractOrderModel.ProductType setProductType(String productType) {
        // The match is exact and case matters only in the sense that only "1" counts, so " 1" with
        // a space, or null, gives B.
        if ("1".equals(productType)) {
            // 个人垫付
            return AbstractOrderModel.ProductType.A;
        } else {
            // 公司支付
            return AbstractOrderModel.ProductType.B;
        }
    }

}
