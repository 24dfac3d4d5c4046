/*
 * Turns one car-service reconciliation record, given as a fastjson object, into a list holding a
 * single VehicleCheckingBillDetailModel. convert copies values by key and parses date strings with
 * TripCommonUtil.convertToDate. It sends the errand and payment codes to ETripPropMapping and maps
 * the status code through the private setOrderStatus. Supplier, order type, order sort and
 * operation type are fixed constants and are not read from the input.
 */
package kd.fi.er.business.trip.supplier.zte.invoke.convert;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.VehicleCheckingBillDetailModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.zte.systemexternal.ETripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class ETripCarCheckingDetailConvert {

    /**
     * Always returns a list holding exactly one detail, even when keys are missing. A missing key
     * makes getString or getBigDecimal return null, and that null is passed to the matching
     * setter.
     */
    public static List<AbstractCheckingBillDetailModel> convert(JSONObject carJson) {
        List<AbstractCheckingBillDetailModel> details = new ArrayList<>();
        VehicleCheckingBillDetailModel detail = new VehicleCheckingBillDetailModel();
        detail.setOrderNum(carJson.getString("orderNum"));
        detail.setOrderNatrue(ETripPropMapping.setOrderNatrue(carJson.getString("errandType")));
        detail.setProductType(ETripPropMapping.setProductType(carJson.getString("paymentType")));
        detail.setOaBillNum(carJson.getString("oaBillNum"));
        detail.setModifyTime(TripCommonUtil.convertToDate(carJson.getString("lastUpdateDate")));
        detail.setOrderDate(TripCommonUtil.convertToDate(carJson.getString("orderDate")));
        String periodStartStr = carJson.getString("periodStartDate");
        // The period start date is parsed once and then used as both the bill period and the
        // happen date, so the two values are always equal.
        Date periodStartDate = TripCommonUtil.convertToDate(periodStartStr);
        detail.setBillPeriod(periodStartDate);
        detail.setHappendDate(periodStartDate);
        detail.setBatchno(carJson.getString("batchno"));
        detail.setSourceBookedId(carJson.getString("sourceBookedId"));
        detail.setBookedname(carJson.getString("bookedName"));
        detail.setPasseger(carJson.getString("sourceTravelerId"));
        detail.setPassegerName(carJson.getString("travelerName"));
        detail.setOrderstatus(setOrderStatus(carJson.getString("orderStatus")));
        detail.setTotalAmount(carJson.getBigDecimal("totalAmount"));
        // The deal amount is read from the same totalAmount key as the total amount, so a record
        // with totalAmount 120.50 gets 120.50 in both fields.
        detail.setDealAmount(carJson.getBigDecimal("totalAmount"));
        detail.setServiceFee(carJson.getBigDecimal("serviceFee"));
        detail.setPersonalFee(carJson.getBigDecimal("paymentPsFee"));
        detail.setCityName(carJson.getString("cityName"));
        detail.setDepartAddress(carJson.getString("startName"));
        detail.setArriveAddress(carJson.getString("endName"));
        detail.setUseTime(TripCommonUtil.convertToDate(carJson.getString("departureTime")));
        detail.setServer(Supplier.ZHONGXING.name());
        detail.setOrderType(AbstractOrderModel.OrderType.O);
        detail.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.A);
        detail.setVendorname(carJson.getString("subVendorName"));
        detail.setOperationType(AbstractOrderModel.OperationType.C);
        details.add(detail);
        return details;
    }

    /**
     * 订单状态 600 服务结束, 610 已取消, 650 待支付, 700 已支付, 其他 待审批
     */
    private static String setOrderStatus(String orderStatus) {
        // Switching on a null String throws NullPointerException, so a record without orderStatus
        // makes convert fail instead of reaching the default branch. Any other unlisted code, for
        // example "620", gives WaitReply.
        switch (orderStatus) {
            case "600":
                return "EndService";// 服务结束

            case "610":
                return "Canceled";// 已取消

            case "650":
                return "WaitPay";// 待支付

            case "700":
                return "Successful";// 已支付

            default:
                return "WaitReply";// 待审批

        }
    }
}
