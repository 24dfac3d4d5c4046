/*
 * Translates the Chailvyihao supplier's product codes, pay types and localized status, seat and
 * product names into the expense module's enums and codes. Name keys are loaded through
 * ResManager, so an incoming name matches only when it equals the text loaded for that resource
 * key. Some resource keys, such as the issued, changed and refunded names, are reused across
 * several maps so the same word always resolves the same way. Status lookups differ in their
 * fallback: plane and hotel order status return a default enum, while ticket status and product
 * subtype return null.
 */
package kd.fi.er.business.trip.supplier.travelno1.systemexternal;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.servicehelper.invoice.Serviceitem;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;

import org.apache.commons.lang3.StringUtils;

/**
 * @describe : 商旅集成,差旅壹号系统外部数据
 *                  转换为 单据数据属性值
 *                  根据数据字典来维护单据属性值
 * Every map is built anew on each call, so callers may change the result freely. The "...EnumByKey"
 * lookups return null for a null or unknown key unless stated otherwise.
 */
public class TTripPropMapping {

    /**
     * 产品类型：1-国内机票，2-国际机票，3-国内酒店，4-国际酒店，5-火车，6-用车
     */
    public static AbstractOrderModel.OperationType getOperationTypeEnumByKey(String productType) {
        // Only keys "1" to "6" resolve; for example, "5" gives OperationType.F.
        return operationTypeMap().get(productType);
    }

    /**
     * The supplier's six product types map one-to-one onto OperationType values.
     */
    private static Map<String, AbstractOrderModel.OperationType> operationTypeMap() {
        Map<String, AbstractOrderModel.OperationType> operationTypeMap = new HashMap<>();
        operationTypeMap.put("1", AbstractOrderModel.OperationType.B);
        operationTypeMap.put("2", AbstractOrderModel.OperationType.D);
        operationTypeMap.put("3", AbstractOrderModel.OperationType.A);
        operationTypeMap.put("4", AbstractOrderModel.OperationType.E);
        operationTypeMap.put("5", AbstractOrderModel.OperationType.F);
        operationTypeMap.put("6", AbstractOrderModel.OperationType.C);
        return operationTypeMap;
    }

    /**
     * 产品子类型名称：退票、退订为退票订单，改签为改签订单，其余（预订、出票等，含空值）为正常订单
     */
    public static AbstractOrderModel.OrderType getOrderTypeEnumByKey(String productSubTypeName) {
        // The constant name is the receiver of equals, so a null name falls through to the normal
        // type O. The match is exact: a name with extra spaces also gives O.
        if (getRefund().equals(productSubTypeName) || getUnsubscribe().equals(productSubTypeName)) {
            return AbstractOrderModel.OrderType.T;
        }
        if (getChange().equals(productSubTypeName)) {
            return AbstractOrderModel.OrderType.G;
        }
        return AbstractOrderModel.OrderType.O;
    }

    /**
     * 费用承担方式，key 为产品类型 ProductType 的 key
     */
    public static AbstractOrderModel.ProductType getPayTypeEnumByKey(String payType) {
        // The pay type is first translated through payTypeMap, then matched against ProductType
        // keys. StringUtils.equals is null-safe: an unknown payType gives a null value, which
        // matches only an enum whose key is null.
        String payTypeValue = payTypeMap().get(payType);
        for (AbstractOrderModel.ProductType payTypeEnum : AbstractOrderModel.ProductType.values()) {
            if (StringUtils.equals(payTypeValue, payTypeEnum.getKey())) {
                return payTypeEnum;
            }
        }
        return null;
    }

    /**
     * 支付方式：差旅壹号 1-企业支付，2-个人支付；转换为 1-公司支付，2-个人支付
     */
    public static Map<String, String> payTypeMap() {
        // The supplier's codes are the same as the bill's, so this is an identity map. Any other
        // code yields null.
        Map<String, String> payTypeMap = new HashMap<>();
        payTypeMap.put("1", "1");
        payTypeMap.put("2", "2");
        return payTypeMap;
    }

    /**
     * 机票订单状态名称，未知状态按正常（订票）处理
     */
    public static PlaneOrderModel.OrderStatus getPlaneOrderStatusEnumByKey(String payStateName) {
        // Six names map to plane order statuses. A null or unlisted name gets H from the fallback
        // below.
        Map<String, PlaneOrderModel.OrderStatus> statusMap = new HashMap<>();
        statusMap.put(ResManager.loadKDString("已出票", "TTripPropMapping_0", "fi-er-business"), PlaneOrderModel.OrderStatus.H);
        statusMap.put(ResManager.loadKDString("已改签", "TTripPropMapping_1", "fi-er-business"), PlaneOrderModel.OrderStatus.C);
        statusMap.put(ResManager.loadKDString("已退票", "TTripPropMapping_2", "fi-er-business"), PlaneOrderModel.OrderStatus.B);
        statusMap.put(ResManager.loadKDString("退票中", "TTripPropMapping_3", "fi-er-business"), PlaneOrderModel.OrderStatus.D);
        statusMap.put(ResManager.loadKDString("改签中", "TTripPropMapping_4", "fi-er-business"), PlaneOrderModel.OrderStatus.E);
        statusMap.put(ResManager.loadKDString("已取消", "TTripPropMapping_5", "fi-er-business"), PlaneOrderModel.OrderStatus.L);
        PlaneOrderModel.OrderStatus status = statusMap.get(payStateName);
        // For example, an unlisted name such as a pending-payment state is treated as H.
        return status == null ? PlaneOrderModel.OrderStatus.H : status;
    }

    /**
     * 机票票号状态名称；未知或空值返回 null，由调用方取默认值
     */
    public static PlaneOrderModel.TicketStatus getPlaneTicketStatusEnumByKey(String ticketNoState) {
        Map<String, PlaneOrderModel.TicketStatus> statusMap = new HashMap<>();
        statusMap.put(ResManager.loadKDString("未使用", "TTripPropMapping_6", "fi-er-business"), PlaneOrderModel.TicketStatus.A);
        statusMap.put(ResManager.loadKDString("已使用", "TTripPropMapping_7", "fi-er-business"), PlaneOrderModel.TicketStatus.B);
        statusMap.put(ResManager.loadKDString("已改签", "TTripPropMapping_1", "fi-er-business"), PlaneOrderModel.TicketStatus.C);
        statusMap.put(ResManager.loadKDString("已退票", "TTripPropMapping_2", "fi-er-business"), PlaneOrderModel.TicketStatus.D);
        // Only four ticket states are known; anything else gives null, and the caller picks the
        // default.
        return statusMap.get(ticketNoState);
    }

    /**
     * 酒店订单状态名称，未知状态按已确认处理
     */
    public static HotelOrderModel.OrderStatus getHotelOrderStatusEnumByKey(String payStateName) {
        // Nine hotel status names are listed; any other name gets E.
        Map<String, HotelOrderModel.OrderStatus> statusMap = new HashMap<>();
        statusMap.put(ResManager.loadKDString("待审批", "TTripPropMapping_8", "fi-er-business"), HotelOrderModel.OrderStatus.A);
        statusMap.put(ResManager.loadKDString("待支付", "TTripPropMapping_9", "fi-er-business"), HotelOrderModel.OrderStatus.B);
        statusMap.put(ResManager.loadKDString("待确认", "TTripPropMapping_10", "fi-er-business"), HotelOrderModel.OrderStatus.C);
        statusMap.put(ResManager.loadKDString("已确认", "TTripPropMapping_11", "fi-er-business"), HotelOrderModel.OrderStatus.E);
        statusMap.put(ResManager.loadKDString("满房", "TTripPropMapping_12", "fi-er-business"), HotelOrderModel.OrderStatus.F);
        statusMap.put(ResManager.loadKDString("已离店", "TTripPropMapping_13", "fi-er-business"), HotelOrderModel.OrderStatus.G);
        statusMap.put(ResManager.loadKDString("待退订", "TTripPropMapping_14", "fi-er-business"), HotelOrderModel.OrderStatus.H);
        statusMap.put(ResManager.loadKDString("已退订", "TTripPropMapping_15", "fi-er-business"), HotelOrderModel.OrderStatus.I);
        statusMap.put(ResManager.loadKDString("已取消", "TTripPropMapping_5", "fi-er-business"), HotelOrderModel.OrderStatus.J);
        HotelOrderModel.OrderStatus status = statusMap.get(payStateName);
        return status == null ? HotelOrderModel.OrderStatus.E : status;
    }

    /**
     * 火车票订单状态名称：1-出票，2-改签，3-退票
     */
    public static Map<String, String> trainOrderStatusMap() {
        Map<String, String> orderStatusMap = new HashMap<>();
        // Callers look up by the localized status name: issued gives "1", changed "2", refunded
        // "3".
        orderStatusMap.put(ResManager.loadKDString("已出票", "TTripPropMapping_0", "fi-er-business"), "1");
        orderStatusMap.put(ResManager.loadKDString("已改签", "TTripPropMapping_1", "fi-er-business"), "2");
        orderStatusMap.put(ResManager.loadKDString("已退票", "TTripPropMapping_2", "fi-er-business"), "3");
        return orderStatusMap;
    }

    /**
     * 火车席别名称 -> 席别编码（E 为其他）；一个编码可对应多个名称
     */
    public static Map<String, String> trainSeatMap() {
        // Twelve names map onto nine codes. Business and premium seats share "A", and the three
        // sleeper kinds share "D", so the code alone cannot tell those names apart.
        Map<String, String> seatMap = new HashMap<>();
        seatMap.put(ResManager.loadKDString("商务座", "TTripPropMapping_16", "fi-er-business"), "A");
        seatMap.put(ResManager.loadKDString("特等座", "TTripPropMapping_17", "fi-er-business"), "A");
        seatMap.put(ResManager.loadKDString("一等座", "TTripPropMapping_18", "fi-er-business"), "B");
        seatMap.put(ResManager.loadKDString("二等座", "TTripPropMapping_19", "fi-er-business"), "C");
        seatMap.put(ResManager.loadKDString("高级软卧", "TTripPropMapping_20", "fi-er-business"), "D");
        seatMap.put(ResManager.loadKDString("软卧", "TTripPropMapping_21", "fi-er-business"), "D");
        seatMap.put(ResManager.loadKDString("动卧", "TTripPropMapping_22", "fi-er-business"), "D");
        seatMap.put(ResManager.loadKDString("其他", "TTripPropMapping_23", "fi-er-business"), "E");
        seatMap.put(ResManager.loadKDString("硬卧", "TTripPropMapping_24", "fi-er-business"), "F");
        seatMap.put(ResManager.loadKDString("软座", "TTripPropMapping_25", "fi-er-business"), "G");
        seatMap.put(ResManager.loadKDString("硬座", "TTripPropMapping_26", "fi-er-business"), "H");
        seatMap.put(ResManager.loadKDString("无座", "TTripPropMapping_27", "fi-er-business"), "I");
        return seatMap;
    }

    /**
     * 机票是否超标：1-超标，0-未超标
     */
    public static Map<String, String> planeOverFlagMap() {
        Map<String, String> overFlagMap = new HashMap<>();
        // Both boolean text and digits are accepted: "true" and "1" give "1", "false" and "0" give
        // "0". The match is case-sensitive, so "TRUE" gives null.
        overFlagMap.put("true", "1");
        overFlagMap.put("1", "1");
        overFlagMap.put("false", "0");
        overFlagMap.put("0", "0");
        return overFlagMap;
    }

    /**
     * 产品小类名称 -> 产品小类编码；未知或空值返回 null
     */
    public static String getProductsontypeEnumByKey(String productSonTypeName) {
        // Four names are known: published fare, agreement fare, member hotel and agreement hotel,
        // coded "1" to "4".
        Map<String, String> productSonTypeMap = new HashMap<>();
        productSonTypeMap.put(ResManager.loadKDString("公布价", "TTripPropMapping_28", "fi-er-business"), "1");
        productSonTypeMap.put(ResManager.loadKDString("协议价", "TTripPropMapping_29", "fi-er-business"), "2");
        productSonTypeMap.put(ResManager.loadKDString("会员酒店", "TTripPropMapping_30", "fi-er-business"), "3");
        productSonTypeMap.put(ResManager.loadKDString("协议酒店", "TTripPropMapping_31", "fi-er-business"), "4");
        return productSonTypeMap.get(productSonTypeName);
    }

    /**
     * 发票项目类型 -> 费用项目名称：0-机票票价，1-机票服务费，7-机票保险费，4-酒店房费，8-酒店服务费，5-用车费
     */
    public static Map<String, String> getProjectTypeRelateServiceitemMap() {
        // Several project types share one service item. "0", "4" and "5" all give the TICKET name,
        // and "1" and "8" the SERVICE name. Keys not listed give null.
        Map<String, String> serviceitemMap = new HashMap<>();
        serviceitemMap.put("0", Serviceitem.TICKET.getName());
        serviceitemMap.put("1", Serviceitem.SERVICE.getName());
        serviceitemMap.put("7", Serviceitem.INSURANCE.getName());
        serviceitemMap.put("4", Serviceitem.TICKET.getName());
        serviceitemMap.put("8", Serviceitem.SERVICE.getName());
        serviceitemMap.put("5", Serviceitem.TICKET.getName());
        return serviceitemMap;
    }

    /**
     * These helpers load the localized refund, unsubscribe and change names that
     * getOrderTypeEnumByKey compares against. The strings are loaded again on every call.
     */
    private static String getRefund() {
        return ResManager.loadKDString("退票", "TTripPropMapping_32", "fi-er-business");
    }

    private static String getUnsubscribe() {
        return ResManager.loadKDString("退订", "TTripPropMapping_33", "fi-er-business");
    }

    private static String getChange() {
        return ResManager.loadKDString("改签", "TTripPropMapping_34", "fi-er-business");
    }
}
