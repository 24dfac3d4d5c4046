/*
 * Converts one car-order JSON object into a list holding at most one VehicleOrderModel. convert
 * fills fields from BasicInfo, PassengerInfo and OrderProduct, and returns an empty list unless
 * PaymentType equals ACCNT. Helpers map FeeType to an order nature, PaymentType to a product type,
 * and join the quick-control entries into one string. Amounts are not read from the JSON: the
 * total comes from ConvertUtil.getOrderAmountInit, and the service fee and deal amount are zero.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class CTripCarOrderConvert {

    private static final Log logger = LogFactory.getLog(CTripCarOrderConvert.class);

    /**
     * The only payment type for which convert produces a model.
     */
    private static String ACCNT = "ACCNT";

    /**
     * The whole input object is logged before conversion. PassengerInfo, OrderProduct and
     * OrderProduct's DepartAddress, ArriveAddress, Vendor and Vehicle children are dereferenced
     * directly, so they must be present.
     */
    public static List<AbstractOrderModel> convert(JSONObject carObj) throws CloneNotSupportedException {
        logger.info("商旅集成,携程订单,carObj:" + carObj.toString());
        List<AbstractOrderModel> carList = new ArrayList<>(4);
        VehicleOrderModel orderModel = new VehicleOrderModel();
        JSONObject basicInfo = carObj.getJSONObject("BasicInfo");
        orderModel.setOrderNum(basicInfo.getString("OrderId"));
        orderModel.setParentOrderNum(basicInfo.getString("OrderId"));
        // CreateTime is parsed by fastjson's getDate, not through an explicit pattern.
        orderModel.setOrderDate(basicInfo.getDate("CreateTime"));
        orderModel.setServer(Supplier.XIECHENG.name());
        orderModel.setOrderType(AbstractOrderModel.OrderType.O);
        orderModel.setOaBillNum(basicInfo.getString("JouneryID"));
        orderModel.setOrderSort(AbstractOrderModel.OrderSort.A);
        orderModel.setOrderNatrue(setOrderNatrue(basicInfo.getString("FeeType"))); //A公务，B自费
        // A payment type other than ACCNT returns a new empty list, and the model filled so far is
        // dropped. Once past this check, setProductType always receives "ACCNT" and so always
        // yields ProductType.A.
        if(null == basicInfo || !ACCNT.equals(basicInfo.getString("PaymentType"))){
            return new ArrayList<>();
        }
        orderModel.setProductType(setProductType(basicInfo.getString("PaymentType")));
        orderModel.setBooknum(basicInfo.getString("PreEmployeeID"));
        orderModel.setSourceBookedId(basicInfo.getString("PreEmployeeID"));//携程预订人员工id
        orderModel.setBookedname(basicInfo.getString("PreEmployeeName"));
        JSONArray paymentInfoList = carObj.getJSONArray("PaymentInfoList");
        // The happened date and the zero deal amount are set only when PaymentInfoList exists;
        // otherwise both keep the model's defaults.
        if (paymentInfoList != null) {
            orderModel.setHappendDate(basicInfo.getDate("CreateTime"));
            orderModel.setDealAmount(BigDecimal.ZERO);
        }
        orderModel.setOperationType(AbstractOrderModel.OperationType.C);
        orderModel.setOrderStatus(ConvertUtil.getEnum(basicInfo.getString("OrderStatus"), VehicleOrderModel.OrderStatus.class));
        orderModel.setPaymentStatus(ConvertUtil.getEnum(basicInfo.getString("PaymentStatus"), VehicleOrderModel.PaymentStatus.class));
        orderModel.setTotalAmount(ConvertUtil.getOrderAmountInit());
        orderModel.setServiceFee(BigDecimal.ZERO);
        orderModel.setPasseger(basicInfo.getString("EmployeeId"));
        orderModel.setPassegername(carObj.getJSONObject("PassengerInfo").getString("PassengerName"));

        JSONObject orderProduct = carObj.getJSONObject("OrderProduct");
        orderModel.setUseTime(TripCommonUtil.convertToDate(orderProduct.getString("UseTime")));
        orderModel.setDepartAddress(orderProduct.getJSONObject("DepartAddress").getString("Address"));
        orderModel.setArriveAddress(orderProduct.getJSONObject("ArriveAddress").getString("Address"));
        orderModel.setVendorName(orderProduct.getJSONObject("Vendor").getString("VendorName"));
        orderModel.setVehicleType(ConvertUtil.getEnum(orderProduct.getJSONObject("Vehicle").getString("VehicleId"), VehicleOrderModel.VehicleType.class));
        orderModel.setCityName(orderProduct.getJSONObject("DepartAddress").getString("CityName"));
        // A null control list leaves the control type null.
        orderModel.setCarControlType(getCarControlType(orderProduct.getJSONArray("CarQuickControlList")));
        orderModel.setDistance(orderProduct.getString("NormalDistance"));
        carList.add(orderModel);
        return carList;
    }

    /**
     * Joins the CarControlType of each element with '-'. For example, entries X and Y give "X-Y",
     * an empty array gives "", and a null array gives null. Each element is cast to JSONObject,
     * and a missing CarControlType is appended as the text "null" by StringBuilder.
     */
    private static String getCarControlType(JSONArray jsonArray) {
        if (jsonArray != null) {
            StringBuilder sb = new StringBuilder();
            Iterator<Object> iterator = jsonArray.iterator();
            while (iterator.hasNext()) {
                JSONObject next = (JSONObject) iterator.next();
                sb.append(next.getString("CarControlType"));
                sb.append('-');
            }
            // drop the trailing separator, if any
            return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : sb.toString();
        }
        return null;
    }

    private static AbstractOrderModel.ProductType setProductType(String productType) {
        //ACCNT 月结
        //CASH 现结
        if ("ACCNT".equals(productType)) {
            // "ACCNT" maps to A; any other value, including null, maps to B.
            return AbstractOrderModel.ProductType.A;
        } else {
            return AbstractOrderModel.ProductType.B;
        }
    }


    private static AbstractOrderModel.OrderNatrue setOrderNatrue(String orderNatrue) {
        // Only FeeType "C" maps to OrderNatrue.A; every other value, including null, maps to B.
        if ("C".equals(orderNatrue)) {
            return AbstractOrderModel.OrderNatrue.A;
        } else {
            return AbstractOrderModel.OrderNatrue.B;
        }
    }

}
