/*
 * Turns one supplier train settlement record into a list holding exactly one
 * TrainCheckingBillDetailModel for the ZHONGXING supplier. convert logs the raw JSON, copies
 * stations, cities, amounts and identifiers, and converts date strings through
 * TripCommonUtil.convertToDate. Trip purpose, order status, order type, seat type and payment type
 * are delegated to ETripPropMapping. Every train record gets sort A and operation type F, and no
 * order status is filtered out.
 */
package kd.fi.er.business.trip.supplier.zte.invoke.convert;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.TrainCheckingBillDetailModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.zte.systemexternal.ETripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class ETripTrainCheckingDetailConvert {
    private static final Log logger = LogFactory.getLog(ETripTrainCheckingDetailConvert.class);

    /**
     * Requires a non-null trainJson. It returns a new single-element list on each call, and a
     * cancelled record is not skipped.
     */
    public static List<AbstractCheckingBillDetailModel> convert(JSONObject trainJson) {
        logger.info(String.format("商旅集成,中兴结算单:%s", trainJson));
        List<AbstractCheckingBillDetailModel> details = new ArrayList<>();
        TrainCheckingBillDetailModel detail = new TrainCheckingBillDetailModel();
        detail.setArriveTime(TripCommonUtil.convertToDate(trainJson.getString("arriveDate")));
        detail.setSourceBookedId(trainJson.getString("sourceBookedId"));
        detail.setBookedname(trainJson.getString("bookedName"));
        detail.setOrderNatrue(ETripPropMapping.setOrderNatrue(trainJson.getString("errandType")));
        detail.setDepartAddress(trainJson.getString("fromStation"));
        detail.setDepartCity(trainJson.getString("fromCity"));

        String periodStartStr = trainJson.getString("periodStartDate");
        Date periodStartDate = TripCommonUtil.convertToDate(periodStartStr);
        detail.setBillPeriod(periodStartDate);
        // The settlement period start is the bill period; the happened date is the record's own.
        detail.setHappendDate(TripCommonUtil.convertToDate(trainJson.getString("happendDate")));
        detail.setBatchno(trainJson.getString("batchno"));

        detail.setModifyTime(TripCommonUtil.convertToDate(trainJson.getString("lastUpdateDate")));
        detail.setOaBillNum(trainJson.getString("oaBillNum"));
        detail.setOrderDate(TripCommonUtil.convertToDate(trainJson.getString("orderDate")));
        detail.setOrderNum(trainJson.getString("orderNum"));
        detail.setOrderStatus(ETripPropMapping.setOrderStatus(trainJson.getString("orderStatus")));
        detail.setOrderType(ETripPropMapping.setOrderType(trainJson.getString("orderType")));
        detail.setParentordernum(trainJson.getString("parentOrderNum"));

        detail.setRefundamount(trainJson.getBigDecimal("refundAmount"));
        // The seat type goes through ETripPropMapping.setTrainseat instead of being stored as raw
        // text.
        detail.setTrainseat(ETripPropMapping.setTrainseat(trainJson.getString("seatType")));
        detail.setServiceFee(trainJson.getBigDecimal("serviceFee"));
        detail.setDepartTime(TripCommonUtil.convertToDate(trainJson.getString("startDate")));
        detail.setTicketPrice(trainJson.getBigDecimal("ticketPrice"));
        detail.setArriveAddress(trainJson.getString("toStation"));
        detail.setArriveCity(trainJson.getString("toCity"));
        detail.setTotalAmount(trainJson.getBigDecimal("totalAmount"));

        // The train number is stored in the vendor name field. The traveller's source id and name
        // go into the passenger fields.
        detail.setVendorname(trainJson.getString("trainNumber"));
        detail.setPasseger(trainJson.getString("sourceTravelerId"));
        detail.setPassegername(trainJson.getString("travelerName"));

        detail.setServer(Supplier.ZHONGXING.name());
        // This uses setProductType2 from ETripPropMapping rather than a local payment-type helper
        // like the plane converters have.
        detail.setProductType(ETripPropMapping.setProductType2(trainJson.getString("paymentType")));
        // These values are fixed: unlike the plane converters, no tax branch chooses the sort or
        // the operation type.
        detail.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.A);
        detail.setOperationType(AbstractOrderModel.OperationType.F);

        details.add(detail);
        return details;

    }

}
