/*
 * Builds a VehicleOrderModel from one car order record in fastjson form and returns it in a
 * one-element list. The whole input is logged first, and then values are copied by key. Dates are
 * parsed by TripCommonUtil.convertToDate, and the errand, payment and car-type codes are mapped by
 * ETripPropMapping. The status code is turned into a VehicleOrderModel.OrderStatus constant by
 * setOrderStatus, while supplier, order type, order sort and operation type are constants.
 */
package kd.fi.er.business.trip.supplier.zte.invoke.convert;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.zte.systemexternal.ETripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class ETripCarOrderConvert {
    private static final Log logger = LogFactory.getLog(ETripCarOrderConvert.class);

    /**
     * 中兴订单转换
     *
     * @param orderJson 中兴用车订单
     */
    public static List<AbstractOrderModel> convert(JSONObject orderJson) {
        // Logs the full JSON text at info level before any mapping, so a record that fails later
        // during conversion still appears in the log.
        logger.info("商旅集成,中兴订单:" + orderJson.toJSONString());
        // The list is sized for four entries, but only one model is ever added to it.
        List<AbstractOrderModel> orderModels = Lists.newArrayListWithExpectedSize(4);

        VehicleOrderModel vehicleOrderModel = new VehicleOrderModel();
        // 订单号
        vehicleOrderModel.setOrderNum(orderJson.getString("orderNum"));
        vehicleOrderModel.setOrderNatrue(ETripPropMapping.setOrderNatrue(orderJson.getString("errandType")));// 订单分类
        vehicleOrderModel.setProductType(ETripPropMapping.setProductType(orderJson.getString("paymentType")));// 出账类型

        vehicleOrderModel.setOaBillNum(orderJson.getString("oaBillNum"));// OA单据号码
        // 最后修改时间
        vehicleOrderModel.setModifyTime(TripCommonUtil.convertToDate(orderJson.getString("lastUpdateDate")));
        // The order date and the happen date below come from separate keys, orderDate and
        // happendDate, and each is parsed on its own. The checking-detail converter instead takes
        // its happen date from periodStartDate.
        vehicleOrderModel.setOrderDate(TripCommonUtil.convertToDate(orderJson.getString("orderDate")));
        // 发生日期
        vehicleOrderModel.setHappendDate(TripCommonUtil.convertToDate(orderJson.getString("happendDate")));
        // 预订人中兴Id
        vehicleOrderModel.setSourceBookedId(orderJson.getString("sourceBookedId"));
        vehicleOrderModel.setBookedname(orderJson.getString("bookedName"));
        // 差旅人中兴Id
        vehicleOrderModel.setPasseger(orderJson.getString("sourceTravelerId"));
        vehicleOrderModel.setPassegername(orderJson.getString("travelerName"));
        // 状态
        vehicleOrderModel.setOrderStatus(setOrderStatus(orderJson.getString("orderStatus")));
        // The overDesc text is copied unchanged, with no mapping.
        vehicleOrderModel.setOverDesc(orderJson.getString("overDesc"));

        // 总金额
        vehicleOrderModel.setTotalAmount(orderJson.getBigDecimal("totalAmount"));
        // 成交价
        vehicleOrderModel.setDealAmount(orderJson.getBigDecimal("totalAmount"));
        // 服务费
        vehicleOrderModel.setServiceFee(orderJson.getBigDecimal("serviceFee"));
        // 车型
        vehicleOrderModel.setVehicleType(ETripPropMapping.setVehicleType(orderJson.getString("carType")));

        // 受账人支付金额
        vehicleOrderModel.setPersonalFee(orderJson.getBigDecimal("paymentPsFee"));

        // 城市名称
        vehicleOrderModel.setCityName(orderJson.getString("cityName"));
        // 用车地址
        vehicleOrderModel.setDepartAddress(orderJson.getString("startName"));
        // 到达地址
        vehicleOrderModel.setArriveAddress(orderJson.getString("endName"));
        // 用车时间
        vehicleOrderModel.setUseTime(TripCommonUtil.convertToDate(orderJson.getString("departureTime")));

        // 服务商
        vehicleOrderModel.setServer(Supplier.ZHONGXING.name());
        // 应收类型
        vehicleOrderModel.setOrderType(AbstractOrderModel.OrderType.O);
        // 账单分类 A-正常账单，B-非本月行程账单，C-退改签账单
        vehicleOrderModel.setOrderSort(AbstractOrderModel.OrderSort.A);
        // 子系统
        vehicleOrderModel.setVendorName(orderJson.getString("subVendorName"));
        // 操作类型：A-新增，B-改签，C-退票
        vehicleOrderModel.setOperationType(AbstractOrderModel.OperationType.C);

        // The model is added only after every field is set, and convert never returns an empty
        // list.
        orderModels.add(vehicleOrderModel);
        return orderModels;
    }

    /**
     * 订单状态 600 服务结束, 610 已取消, 650 待支付, 700 已支付, 其他 待审批
     */
    private static VehicleOrderModel.OrderStatus setOrderStatus(String orderStatus) {
        // Handles the same four codes as the checking-detail mapping but returns enum constants
        // instead of strings. A null orderStatus throws NullPointerException at the switch. An
        // unlisted code such as "620" gives OrderStatus.A.
        switch (orderStatus) {
            case "600":
                return VehicleOrderModel.OrderStatus.D;// 服务结束

            case "610":
                return VehicleOrderModel.OrderStatus.F;// 已取消

            case "650":
                return VehicleOrderModel.OrderStatus.H;// 待支付

            case "700":
                return VehicleOrderModel.OrderStatus.G;// 已支付

            default:
                return VehicleOrderModel.OrderStatus.A;// 待审批

        }
    }

}
