/*
 * Turns one train-ticket order record in the supplier's JSON form into a TrainOrderModel and
 * returns it in a one-element list. Plain fields are copied and date strings go through
 * TripCommonUtil.convertToDate. Amounts are read as BigDecimal, and coded fields are translated by
 * ETripPropMapping. The server, sort and operation type are then set to fixed values.
 */
package kd.fi.er.business.trip.supplier.zte.invoke.convert;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.TrainOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.zte.systemexternal.ETripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class ETripTrainOrderConvert {
    private static final Log logger = LogFactory.getLog(ETripTrainOrderConvert.class);

    /**
     * 执行中兴火车票订单解析
     */
    public static List<AbstractOrderModel> convert(JSONObject orderJson) {
        // The whole incoming order is logged before any field is read, so the raw record is in the
        // log even if a later conversion step throws.
        logger.info("商旅集成,中兴订单:" + orderJson.toJSONString());
        // Only one model is ever added; the capacity of 4 is just a size hint.
        List<AbstractOrderModel> orderModels = Lists.newArrayListWithExpectedSize(4);
        TrainOrderModel trainOrderModel = new TrainOrderModel();
        trainOrderModel.setArriveTime(TripCommonUtil.convertToDate(orderJson.getString("arriveDate")));
        trainOrderModel.setSourceBookedId(orderJson.getString("sourceBookedId"));
        trainOrderModel.setBookedname(orderJson.getString("bookedName"));
        // errandType "1" becomes OrderNatrue.A, and any other value, including a missing key,
        // becomes B.
        trainOrderModel.setOrderNatrue(ETripPropMapping.setOrderNatrue(orderJson.getString("errandType")));
        trainOrderModel.setDepartAddress(orderJson.getString("fromStation"));
        trainOrderModel.setDepartCity(orderJson.getString("fromCity"));
        trainOrderModel.setHappendDate(TripCommonUtil.convertToDate(orderJson.getString("happendDate")));
        trainOrderModel.setModifyTime(TripCommonUtil.convertToDate(orderJson.getString("lastUpdateDate")));
        trainOrderModel.setOaBillNum(orderJson.getString("oaBillNum"));
        trainOrderModel.setOrderDate(TripCommonUtil.convertToDate(orderJson.getString("orderDate")));
        trainOrderModel.setOrderNum(orderJson.getString("orderNum"));
        // orderStatus must be present because the mapping switches on the string, and a null
        // status throws NullPointerException; unlisted codes map to "4".
        trainOrderModel.setOrderStatus(ETripPropMapping.setOrderStatus(orderJson.getString("orderStatus")));
        trainOrderModel.setOrderType(ETripPropMapping.setOrderType(orderJson.getString("orderType")));
        trainOrderModel.setOriOrderNum(orderJson.getString("oriOrderNum"));
        trainOrderModel.setParentOrderNum(orderJson.getString("parentOrderNum"));
        trainOrderModel.setRefundamount(orderJson.getBigDecimal("refundAmount"));
        // Seat codes are looked up in TTripPropMapping's seat table, and a code not in it becomes
        // "E".
        trainOrderModel.setTrainseat(ETripPropMapping.setTrainseat(orderJson.getString("seatType")));
        trainOrderModel.setServiceFee(orderJson.getBigDecimal("serviceFee"));
        trainOrderModel.setDepartTime(TripCommonUtil.convertToDate(orderJson.getString("startDate")));
        trainOrderModel.setTicketPrice(orderJson.getBigDecimal("ticketPrice"));
        trainOrderModel.setArriveAddress(orderJson.getString("toStation"));
        trainOrderModel.setArriveCity(orderJson.getString("toCity"));
        trainOrderModel.setTotalAmount(orderJson.getBigDecimal("totalAmount"));
        // The train number is stored in the model's vendor-name field.
        trainOrderModel.setVendorName(orderJson.getString("trainNumber"));
        // The traveller's source id fills the passenger field, and travelerName fills the
        // passenger name on the next line.
        trainOrderModel.setPasseger(orderJson.getString("sourceTravelerId"));
        trainOrderModel.setPassegername(orderJson.getString("travelerName"));
        // Every order from this converter is tagged with the ZHONGXING supplier enum name as its
        // server.
        trainOrderModel.setServer(Supplier.ZHONGXING.name());
        // paymentType "1" gives ProductType.A; anything else, including an absent key, gives B.
        trainOrderModel.setProductType(ETripPropMapping.setProductType2(orderJson.getString("paymentType")));
        // Sort A and operation type F are fixed here and are not read from the JSON.
        trainOrderModel.setOrderSort(AbstractOrderModel.OrderSort.A);
        trainOrderModel.setOperationType(AbstractOrderModel.OperationType.F);
        orderModels.add(trainOrderModel);
        return orderModels;
    }
}
