/*
 * Receives a settlement statement pushed by the ZHONGXING supplier and turns it into checking-bill
 * models. process takes the raw "data" string from the params, logs it, records the params as
 * response data on tripSyncLogParam and parses the string into a JSONObject. convert expects that
 * JSONObject. It builds one CheckingBillModel whose header comes from the top-level statement
 * fields. Its details come from the settleOrders array, converted by the plane, hotel, train or
 * car converter selected by operationType, with each detail then passed to an extension hook.
 */
package kd.fi.er.business.trip.supplier.zte.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.CheckingBillHeaderModel;
import kd.fi.er.business.trip.model.CheckingBillModel;
import kd.fi.er.business.trip.model.HotelCheckingBillDetailModel;
import kd.fi.er.business.trip.model.PlaneCheckingBillDetailModel;
import kd.fi.er.business.trip.model.TrainCheckingBillDetailModel;
import kd.fi.er.business.trip.model.VehicleCheckingBillDetailModel;
import kd.fi.er.business.trip.service.function.AbstractCheckingInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.zte.invoke.convert.ETripCarCheckingDetailConvert;
import kd.fi.er.business.trip.supplier.zte.invoke.convert.ETripHotelCheckingDetailConvert;
import kd.fi.er.business.trip.supplier.zte.invoke.convert.ETripPlaneCheckingDetailConvert;
import kd.fi.er.business.trip.supplier.zte.invoke.convert.ETripTrainCheckingDetailConvert;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class ETripCheckingInvoke extends AbstractCheckingInvoke<JSONObject> {

    private static final Log logger = LogFactory.getLog(ETripCheckingInvoke.class);

    public ETripCheckingInvoke() {

    }


    public ETripCheckingInvoke(Map<String, ?> params) {
        super(params);

    }

    @Override
    protected String supplier() {
        return Supplier.ZHONGXING.name();
    }

    @Override
    protected JSONObject process(Map params) throws TripException {
        // params must hold "data" as a String. The cast at the parse step also requires the JSON
        // text to be an object, since a top-level array would fail the JSONObject cast.
        String data = (String) params.get("data");

        logger.info("商旅集成,中兴结算单,收到商旅同步的对账单 syncBeeStatement checkbill-->:" + data);

        tripSyncLogParam.setResponsedata(params);
        JSONObject dataJsonObject = (JSONObject) JSONObject.parse(data);

        return dataJsonObject;
    }

    @Override
    protected Object convert(Object value) throws TripException {
        // value is the JSONObject produced by process.
        JSONObject t = (JSONObject) value;
        CheckingBillModel billModel = new CheckingBillModel();
        CheckingBillHeaderModel headerModel = buildHeaderModel(t);
        List<AbstractCheckingBillDetailModel> details = buildDetailModel(t);

        billModel.setCheckingBillHeaderModel(headerModel);
        billModel.setCheckingBillDetailModels(details);

        // The result is always a single-element list, because one pushed statement maps to one
        // bill.
        List<CheckingBillModel> checkingBillModelList = new ArrayList<>();
        checkingBillModelList.add(billModel);
        return checkingBillModelList;
    }

    private List<AbstractCheckingBillDetailModel> buildDetailModel(JSONObject checkingBillJson) {
        // Each settle order is changed in place. It receives the statement's periodStartDate, and
        // a batchno copied from billNum, so the per-type converters can read both from the order
        // alone.
        JSONArray detailCheckingBill = checkingBillJson.getJSONArray("settleOrders");
        String periodSDatePropName = "periodStartDate";
        String periodStartDate = checkingBillJson.getString(periodSDatePropName);
        String operationType = checkingBillJson.getString("operationType");
        String batchnoPropName = "batchno";
        String batchno = checkingBillJson.getString("billNum");

        List<AbstractCheckingBillDetailModel> details = new ArrayList<>();
        // operationType picks the converter: DOMAIR or INTAIR for planes, HOTEL, TRAIN, or CAR.
        // Any other value leaves the list empty, and the bill is returned with a header only.
        if ("DOMAIR".equals(operationType) || "INTAIR".equals(operationType)) {
            for (int i = 0; i < detailCheckingBill.size(); i++) {
                JSONObject planeJson = detailCheckingBill.getJSONObject(i);
                planeJson.put(periodSDatePropName, periodStartDate);
                planeJson.put(batchnoPropName, batchno);
                details.addAll(ETripPlaneCheckingDetailConvert.convert(planeJson));
                // details.get(i) pairs the i-th order with the i-th model in the list. This holds
                // while each convert call appends one model. For example, orders 0 and 1 give
                // models 0 and 1, each handed to the hook with its own JSON.
                PlaneCheckingBillDetailModel model = (PlaneCheckingBillDetailModel)details.get(i);
                handlePlaneCheckingExtCovert(model,planeJson);
            }
        } else if ("HOTEL".equals(operationType)) {
            // The hotel converter can throw CloneNotSupportedException. It is logged and rethrown
            // unchecked, so one bad hotel order aborts the whole statement.
            try {
                for (int i = 0; i < detailCheckingBill.size(); i++) {
                    JSONObject hotelJson = detailCheckingBill.getJSONObject(i);
                    hotelJson.put(periodSDatePropName, periodStartDate);
                    hotelJson.put(batchnoPropName, batchno);
                    details.addAll(ETripHotelCheckingDetailConvert.convert(hotelJson));
                    HotelCheckingBillDetailModel model = (HotelCheckingBillDetailModel)details.get(i);
                    handleHotelCheckingExtCovert(model,hotelJson);
                }
            } catch (CloneNotSupportedException e) {
                logger.error("商旅集成,中兴结算单,CloneNotSupportedException:",e);
                throw new RuntimeException(e);
            }
        } else if ("TRAIN".equals(operationType)) {
            for (int i = 0; i < detailCheckingBill.size(); i++) {
                JSONObject trainJson = detailCheckingBill.getJSONObject(i);
                trainJson.put(periodSDatePropName, periodStartDate);
                trainJson.put(batchnoPropName, batchno);
                details.addAll(ETripTrainCheckingDetailConvert.convert(trainJson));
                TrainCheckingBillDetailModel model = (TrainCheckingBillDetailModel)details.get(i);
                handleTrainCheckingExtCovert(model,trainJson);
            }
        } else if ("CAR".equals(operationType)) {
            for (int i = 0; i < detailCheckingBill.size(); i++) {
                JSONObject carJson = detailCheckingBill.getJSONObject(i);
                carJson.put(periodSDatePropName, periodStartDate);
                carJson.put(batchnoPropName, batchno);
                details.addAll(ETripCarCheckingDetailConvert.convert(carJson));
                VehicleCheckingBillDetailModel model = (VehicleCheckingBillDetailModel)details.get(i);
                handleCarCheckingExtCovert(model,carJson);
            }
        }
        return details;
    }

    private CheckingBillHeaderModel buildHeaderModel(JSONObject checkingBillJson) {
        CheckingBillHeaderModel headerModel = new CheckingBillHeaderModel();
        headerModel.setBillNo(checkingBillJson.getString("billNum"));
        headerModel.setBillstatusname(checkingBillJson.getString("billStatusName"));
        // The period dates arrive as dates without a time. " 00:00:00" is appended so that
        // TripCommonUtil.convertToDate receives a full date-time string at the start of the day.
        headerModel.setPeriodStartDate(TripCommonUtil.convertToDate(checkingBillJson.getString("periodStartDate") + " 00:00:00"));
        headerModel.setPeriodEndDate(TripCommonUtil.convertToDate(checkingBillJson.getString("periodEndDate") + " 00:00:00"));
        // arAmount is read as a BigDecimal, which keeps the statement total exact.
        headerModel.setSettlementAmount(checkingBillJson.getBigDecimal("arAmount"));
        // The header is stamped with the supplier name so downstream code can tell which supplier
        // issued the statement.
        headerModel.setServer(supplier());
        return headerModel;
    }
}
