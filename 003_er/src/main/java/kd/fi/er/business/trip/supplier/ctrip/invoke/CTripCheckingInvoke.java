/*
 * Pulls settlement statements for hotel, flight, car and train bookings from the travel supplier
 * and turns them into checking-bill models. process either parses JSON passed in under jsondata or
 * posts a query built by getCheckingOrder, then flattens the nested settlement lists for the
 * requested type into one data array tagged with businessType. convert reads that shape:
 * buildHeaderModel totals the raw amounts into a header, and buildDetailModel hands each item to a
 * per-type converter and the matching handle...ExtCovert method, merging flight rows that share an
 * order number. Request URL, request body, response and failure status are recorded on the
 * inherited tripSyncLogParam along the way.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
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
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripCarCheckingDetailConvert;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripHotelCheckingDetailConvert;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripPlaneCheckingDetailConvert;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripTrainCheckingDetailConvert;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 携程拉取结算单
 */
public class CTripCheckingInvoke extends AbstractCheckingInvoke<JSONObject> {

    private static final Log logger = LogFactory.getLog(CTripCheckingInvoke.class);

    /**
     * Key inside the response's Status object whose Boolean value decides whether getCheckingOrder
     * accepts the reply.
     */
    private static final String SUCCESS = "Success";

    public CTripCheckingInvoke() {
        super();
    }

    public CTripCheckingInvoke(Map<String, ? extends Object> params) {
        super(params);
    }

    @Override
    protected String supplier() {
        // Identifies this invoker by the enum constant name, the same value buildHeaderModel
        // writes into the header's server field.
        return Supplier.XIECHENG.name();
    }

    /**
     * Expects the JSONObject produced by process, carrying a data array and a businessType string.
     * Returns a one-element list holding the bill, or null when the input is null or no detail
     * rows were built, for example for an unknown businessType or an empty data array.
     */
    @Override
    protected Object convert(Object value) throws TripException {
        if (value == null) {
            return null;
        }
        JSONObject t = (JSONObject)value;
        CheckingBillModel billModel = new CheckingBillModel();
        // 解析数据
        CheckingBillHeaderModel headerModel = buildHeaderModel(t);
        // The header is built first but dropped when the detail list is empty, so a statement with
        // no rows yields null rather than a header-only bill.
        List<AbstractCheckingBillDetailModel> details = buildDetailModel(t);
        if(0 == details.size()) {
        	return null;
        }
        billModel.setCheckingBillHeaderModel(headerModel);
        billModel.setCheckingBillDetailModels(details);
    	List<CheckingBillModel> checkingBillModelList = new ArrayList<CheckingBillModel>();
    	checkingBillModelList.add(billModel);
        return checkingBillModelList;
        
    }
    // 解析明细数据
    private List<AbstractCheckingBillDetailModel> buildDetailModel(JSONObject checkingBillJson) {
    	// Each business type uses its own converter. After each item is converted, the model at
    	// the same index as the source item is cast and passed, with that item, to the type's
    	// extension method, so the loops assume the converter adds one model per item. An
    	// unmatched type leaves the list empty, and a null businessType makes the switch throw
    	// NullPointerException.
    	JSONArray detailCheckingBill = checkingBillJson.getJSONArray("data");
    	// 获取业务类型
    	String businessType = checkingBillJson.getString("businessType");
        List<AbstractCheckingBillDetailModel> details = new ArrayList<AbstractCheckingBillDetailModel>(detailCheckingBill.size());
        switch (businessType) {
        case "HOTEL":
            try {
                for (int hotelIndex = 0; hotelIndex < detailCheckingBill.size(); hotelIndex++) {
                    JSONObject settlementInfoDetailObject = (JSONObject)detailCheckingBill.get(hotelIndex);
                    details.addAll(CTripHotelCheckingDetailConvert.convert(settlementInfoDetailObject));
                    final HotelCheckingBillDetailModel hotelCheckingBill = (HotelCheckingBillDetailModel)details.get(hotelIndex);
                    handleHotelCheckingExtCovert(hotelCheckingBill, settlementInfoDetailObject);
                }
            }
            catch (CloneNotSupportedException e1) {
                logger.error("商旅集成,携程结算单,HotelCheckingDetailConvert_error:", e1);
                // The checked CloneNotSupportedException from the converter is logged and rethrown
                // unchecked, so callers see a RuntimeException rather than a TripException.
                throw new RuntimeException(e1);
            }
            break;
        case "PLANE":
            try {
                // Flight rows go into a separate typed list so they can be merged by order number
                // before being appended to details.
                List<PlaneCheckingBillDetailModel> planedetails = new ArrayList<PlaneCheckingBillDetailModel>(detailCheckingBill.size());
                for (int planeIndex = 0; planeIndex < detailCheckingBill.size(); planeIndex++) {
                    JSONObject settlementInfoDetailObject = (JSONObject)detailCheckingBill.get(planeIndex);
                    planedetails.addAll(CTripPlaneCheckingDetailConvert.convert(settlementInfoDetailObject));
                    PlaneCheckingBillDetailModel planeCheckingBill = planedetails.get(planeIndex);
                    handlePlaneCheckingExtCovert(planeCheckingBill, settlementInfoDetailObject);
                }
                planedetails = handleRepeatTicketNo(planedetails);
                details.addAll(planedetails);
            }
            catch (CloneNotSupportedException e) {
                logger.error("商旅集成,携程结算单,PlaneCheckingDetailConvert_error:", e);
                throw new RuntimeException(e);
            }
            
            break;
        case "CAR":
            for (int carIndex = 0; carIndex < detailCheckingBill.size(); carIndex++) {
                JSONObject settlementInfoDetailObject = (JSONObject)detailCheckingBill.get(carIndex);
                details.addAll(CTripCarCheckingDetailConvert.convert(settlementInfoDetailObject));
                VehicleCheckingBillDetailModel vehiclecheckingBill = (VehicleCheckingBillDetailModel)details.get(carIndex);
                handleCarCheckingExtCovert(vehiclecheckingBill, settlementInfoDetailObject);
            }
            break;
        case "TRAIN":
            for (int trainIndex = 0; trainIndex < detailCheckingBill.size(); trainIndex++) {
                JSONObject settlementInfoDetailObject = (JSONObject)detailCheckingBill.get(trainIndex);
                details.addAll(CTripTrainCheckingDetailConvert.convert(settlementInfoDetailObject));
                TrainCheckingBillDetailModel trainlecheckingBill = (TrainCheckingBillDetailModel)details.get(trainIndex);
                handleTrainCheckingExtCovert(trainlecheckingBill, settlementInfoDetailObject);
            }
            break;
        default:
            break;
        }

        return details;
    }

    // 同一订单号的多条机票明细合并为一条，金额累加
    private static List<PlaneCheckingBillDetailModel> handleRepeatTicketNo(
            List<PlaneCheckingBillDetailModel> details) {
        // Keeps the first detail seen for each order number and overwrites its amount fields with
        // the sums over every detail sharing that number. Later rows with the same number are
        // dropped, and the order of first appearance is kept. Example: rows A (total 100), B
        // (total 30), A (total 50) give A (total 150), B (total 30). The kept object is changed in
        // place.
        Multimap<String, PlaneCheckingBillDetailModel> mapS = ArrayListMultimap.create() ;
        List<PlaneCheckingBillDetailModel> newDetails = new ArrayList<PlaneCheckingBillDetailModel>(details.size());
        List<String> orderNums = new ArrayList<String>(details.size());
        details.forEach(e -> mapS.put(e.getOrderNum(), e));
        for(PlaneCheckingBillDetailModel detail : details) {
            // orderNums holds the order numbers already emitted, so in the example above the
            // second A row is skipped here.
            if(orderNums.contains(detail.getOrderNum())) {
                continue;
            }
            // This is the size of the group for the order number. Single-row orders skip the
            // summing and are added unchanged.
            BigDecimal size = new BigDecimal(mapS.get(detail.getOrderNum()).size());
            if(size.longValue() > 1) {
                List<PlaneCheckingBillDetailModel> list = (List<PlaneCheckingBillDetailModel>) mapS.get(detail.getOrderNum());
                detail.setTotalAmount(list.stream().map(e -> e.getTotalAmount())
                        .reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO));
                detail.setAirportPrice(list.stream().map(e -> {
                    return e.getAirportPrice();
                }).reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO));
                detail.setFuelPrice(list.stream().map(e -> e.getFuelPrice())
                        .reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO));
                detail.setRefundAmount(list.stream().map(e -> e.getRefundAmount())
                        .reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO));
                detail.setAssuranceAmount(list.stream().map(e -> e.getAssuranceAmount())
                        .reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO));
                detail.setServiceFee(list.stream().map(e -> e.getServiceFee())
                        .reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO));
                detail.setOtherAmount(list.stream().map(e -> e.getOtherAmount())
                        .reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO));
                // Only the ticket price maps null to zero before summing.
                detail.setTicketPrice(list.stream().map(e -> e.getTicketPrice() == null ? 
                        BigDecimal.ZERO : e.getTicketPrice())
                        .reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO));
            }
            newDetails.add(detail);
            orderNums.add(detail.getOrderNum());
        }
        return newDetails;
    }

    // 解析抬头数据
    private CheckingBillHeaderModel buildHeaderModel(JSONObject checkingBillJson) {
        final CheckingBillHeaderModel headerModel = new CheckingBillHeaderModel();
        // The header total is summed from the raw JSON, not from the converted detail models. Each
        // type reads a different nested object and field, and the flight merge in
        // handleRepeatTicketNo does not change the figure.
        JSONArray CheckingBillArray = checkingBillJson.getJSONArray("data");
        String businessType = checkingBillJson.getString("businessType");
        // 设置结算单抬头的数据
        BigDecimal totalAmount = BigDecimal.ZERO;
        switch (businessType) {
        case "HOTEL":
	        for (int i = 0; i < CheckingBillArray.size(); i++) {
	            JSONObject settlementInfoDetailObject = CheckingBillArray.getJSONObject(i);
	            JSONObject settlementDetailObject = settlementInfoDetailObject.getJSONObject("SettlementDetail");
	            BigDecimal amount = settlementDetailObject.getBigDecimal("Amount");
	            BigDecimal servicefee = settlementDetailObject.getBigDecimal("Servicefee");
	            BigDecimal extraCharge = settlementDetailObject.getBigDecimal("ExtraCharge");
	            // Hotel lines add the service fee and extra charge to the base amount: Amount 300,
	            // Servicefee 10 and ExtraCharge 5 give 315.
	            BigDecimal orderAmount =  amount.add(servicefee).add(extraCharge);
	            totalAmount = totalAmount.add(orderAmount);
	        }
			break;
        case "PLANE":
            for (int i = 0; i < CheckingBillArray.size(); i++) {
                JSONObject settlementInfoDetailObject = CheckingBillArray.getJSONObject(i);
                JSONObject orderSettlementBaseInfo = settlementInfoDetailObject.getJSONObject("OrderSettlementBaseInfo");
                BigDecimal amount = orderSettlementBaseInfo.getBigDecimal("Amount");
                totalAmount = totalAmount.add(amount);
            }
            break;
        case "CAR":
            for (int i = 0; i < CheckingBillArray.size(); i++) {
                JSONObject settlementInfoDetailObject = CheckingBillArray.getJSONObject(i);
                JSONObject settlementBaseInfo = settlementInfoDetailObject.getJSONObject("SettlementBaseInfo");
                BigDecimal amount = settlementBaseInfo.getBigDecimal("Amount");
                totalAmount = totalAmount.add(amount);
            }
            break;
        case "TRAIN":
            for (int i = 0; i < CheckingBillArray.size(); i++) {
                JSONObject settlementInfoDetailObject = CheckingBillArray.getJSONObject(i);
                JSONObject trainSettlementDetailInfo = settlementInfoDetailObject.getJSONObject("TrainSettlementDetail");
                BigDecimal amount = trainSettlementDetailInfo.getBigDecimal("RealAmount");
                totalAmount = totalAmount.add(amount);
            }
            break;
        default:
            break;
        }
        // The bill number joins the business type with the string from
        // TripCommonUtil.getLastMonthFirstDay, so two statements of one type built while that
        // method returns the same value share a bill number.
        headerModel.setBillNo(businessType + TripCommonUtil.getLastMonthFirstDay());
        headerModel.setSettlementAmount(totalAmount);
        headerModel.setBillstatusname("1");
        // The period comes from TripCommonUtil.getLastMonthFirstDay and getLastMonthLastDay parsed
        // as yyyy-MM-dd, not from the beginDate and endDate used in the request.
        headerModel.setPeriodStartDate(TripCommonUtil
            .strToDate(TripCommonUtil.getLastMonthFirstDay(), "yyyy-MM-dd"));
        headerModel.setPeriodEndDate(TripCommonUtil
            .strToDate(TripCommonUtil.getLastMonthLastDay(), "yyyy-MM-dd"));
        headerModel.setServer(Supplier.XIECHENG.name());
        return headerModel;
    }

    /**
     * 获取结算单数据，并将各业务类型的结算明细汇总到 data 节点
     * 
     * @param map
     * @return
     * 
     */
    @SuppressWarnings("rawtypes")
    @Override
    protected JSONObject process(Map map) throws TripException {
        // Raw JSON supplied under jsondata takes precedence over a remote call; otherwise
        // getCheckingOrder queries by businessType. A null result, from a failed call or from
        // jsondata parsing to null, is returned straight away.
        JSONObject dataJsonObject = new JSONObject();
        JSONArray checkingArray = new JSONArray();
        String businessType = (String)map.get("businessType"); 
        if(null != map.get("jsondata")) {
            dataJsonObject = JSONObject.parseObject((String) map.get("jsondata"));
        } else {
            dataJsonObject = getCheckingOrder(map,businessType);
        }
        if (dataJsonObject == null) {
			return dataJsonObject;
		}
        // Each type's response nests detail rows two levels deep: a list of settlement groups,
        // each with its own detail list. The loops flatten them in order into checkingArray. A
        // missing outer list leaves data empty, which convert then turns into null.
        switch (businessType) {
        case "HOTEL":
            JSONArray hotelsettlementArray = dataJsonObject.getJSONArray("LstHtlSettlement");
            if(hotelsettlementArray != null) {
	            for(int i = 0;i < hotelsettlementArray.size(); i++) {
	                JSONObject hotelsettlementObjects = hotelsettlementArray.getJSONObject(i);
	                JSONArray hotelSettlementDetail = hotelsettlementObjects.getJSONArray("LstHotelSettlementDetail");
	                JSONObject hotelSettlementObject = new JSONObject();
	                for(int j = 0;j < hotelSettlementDetail.size(); j++) {
	                    hotelSettlementObject = hotelSettlementDetail.getJSONObject(j);
	                    checkingArray.add(hotelSettlementObject);
	                }
	            }
            }
            break;
        case "PLANE":
            JSONArray planesettlementArray = dataJsonObject.getJSONArray("FlightOrderAccountSettlementList");
            if(planesettlementArray != null) {
                for(int i = 0;i < planesettlementArray.size(); i++) {
                    JSONObject planeSettlementObjects = planesettlementArray.getJSONObject(i);
                    JSONArray planeSettlementDetail = planeSettlementObjects.getJSONArray("OrderSettlementList");
                    JSONObject planeSettlementObject = new JSONObject();
                    for(int j = 0;j < planeSettlementDetail.size(); j++) {
                        planeSettlementObject = planeSettlementDetail.getJSONObject(j);
                        checkingArray.add(planeSettlementObject);
                    }
                }
            }
            break;
        case "CAR":
            JSONArray carOrderAccountSettlementList = dataJsonObject.getJSONArray("CarOrderAccountSettlementList");
            if(carOrderAccountSettlementList != null) {
                for(int i = 0;i < carOrderAccountSettlementList.size(); i++) {
                    JSONObject carOrderSettlementObjects = carOrderAccountSettlementList.getJSONObject(i);
                    JSONArray carSettlementDetailList = carOrderSettlementObjects.getJSONArray("CarSettlementDetailList");
                    for(int j = 0;j < carSettlementDetailList.size(); j++) {
                        JSONObject carSettlementObject = carSettlementDetailList.getJSONObject(j);
                        checkingArray.add(carSettlementObject);
                    }
                }
            }
            break;
        case "TRAIN":
            JSONArray trainOrderAccountSettlementList = dataJsonObject.getJSONArray("LstTrainSettlement");
            if(trainOrderAccountSettlementList != null) {
                for(int i = 0;i < trainOrderAccountSettlementList.size(); i++) {
                    JSONObject trainOrderSettlementObjects = trainOrderAccountSettlementList.getJSONObject(i);
                    JSONArray trainSettlementDetailList = trainOrderSettlementObjects.getJSONArray("LstTrainSettlementDetail");
                    for(int j = 0;j < trainSettlementDetailList.size(); j++) {
                        JSONObject trainSettlementObject = trainSettlementDetailList.getJSONObject(j);
                        checkingArray.add(trainSettlementObject);
                    }
                }
            }
            break;
        default:
            break;
        }
        
        // data and businessType are added to the response object itself, so its original keys stay
        // alongside them. These two keys are what convert and its helpers read.
        dataJsonObject.put("data", checkingArray);
        dataJsonObject.put("businessType", businessType);
        logger.info("商旅集成,携程结算单,返回结果:" + dataJsonObject.toJSONString());
        return dataJsonObject;

    }

    /**
     * 获取结算单数据
     * Title: getCheckingOrder
     * 
     * @param params
     * @param businessType
     * @return
     * 
     */
    private JSONObject getCheckingOrder(Map<String, String> params, String businessType) {
        // Builds the POST body from the query map and records an identifier on tripSyncLogParam.
        // When several identifiers are present the later one wins for the log, in the order
        // ordernum, date range, checkingbillnum, BatchNo.
        JSONObject postJson = new JSONObject();
        // Auth comes from the cached authentication stored under this invoker's key.
        postJson.put("Auth", CorpSync.getCacheAuthentification("CTripCheckingInvoke"));
        if(null != params.get("ordernum")) {
            postJson.put("OrderID", params.get("ordernum"));
            tripSyncLogParam.setBillid(params.get("ordernum"));
            tripSyncLogParam.setBillno(params.get("ordernum"));
        }
        if (null != params.get("beginDate") && null != params.get("endDate")) {
            // beginDate and endDate are expected in the Date.toString pattern. They are parsed
            // with Locale.US so English day and month names parse under any default locale, then
            // reformatted to yyyy-MM-dd.
            String dateFromStr = TripCommonUtil.date2TimeStamp(
                TripCommonUtil.strToDate(String.valueOf(params.get("beginDate")),
                    "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US),
                "yyyy-MM-dd");
            String dateToStr = TripCommonUtil.date2TimeStamp(
                TripCommonUtil.strToDate(String.valueOf(params.get("endDate")),
                    "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US),
                "yyyy-MM-dd");
            postJson.put("DateFrom", dateFromStr);
            postJson.put("DateTo", dateToStr);
            tripSyncLogParam.setBillid(dateFromStr);
            tripSyncLogParam.setBillno(dateFromStr);
        }
        String billId = "";
        // An empty checkingbillnum is ignored. A BatchNo key in the map, checked next, overwrites
        // it in both the body and the log.
        if(null != params.get("checkingbillnum") && !params.get("checkingbillnum").isEmpty()) {
        	billId = String.valueOf( params.get("checkingbillnum"));
            postJson.put("BatchNo", params.get("checkingbillnum"));
            tripSyncLogParam.setBillid(billId);
            tripSyncLogParam.setBillno(billId);
        }
        if (null != params.get("BatchNo")) {
        	billId = String.valueOf(params.get("BatchNo"));
            postJson.put("BatchNo",billId);
            tripSyncLogParam.setBillid(billId);
            tripSyncLogParam.setBillno(billId);
        }

        String url = "";
        // Each business type selects its endpoint and one fixed flag: PayType for hotel and
        // flight, SelType for car and train. An unknown type leaves the URL empty.
        switch (businessType) {
        case "HOTEL":
            url = "https://ct.ctrip.com/switchapi/SettlementHltOrder/SearchSettlementHltOrderDetail";
            postJson.put("PayType", "Y");
            break;
        case "PLANE":
            url = "https://ct.ctrip.com/switchapi/FlightOrderSettlement/GetCorpAccountFlightOrderSettlements?type=jso";
            postJson.put("PayType", "Y");
            break;
        case "CAR":
            url = "https://ct.ctrip.com/switchapi/CarOrderSettlement/SearchSettlementCarOrderDetail";
            postJson.put("SelType", "M");
            break;
        case "TRAIN":
            url = "https://ct.ctrip.com/switchapi/SettlementTrainOrder/SearchSettlementTrainOrderDetail";
            postJson.put("SelType", "M");
            break;
        default:
            break;
        }
        // 日志中不输出认证信息
        JSONObject logJson = postJson.clone();
        // Removing Auth from the copy rather than from postJson keeps the credential in the body
        // that is actually posted.
        logJson.remove("Auth");
        logger.info("商旅集成,携程结算单,请求入参:" + logJson.toJSONString());
        this.tripSyncLogParam.setRequesturl(url);
        this.tripSyncLogParam.setRequestdata(logJson);
        // The response text is stored on the log parameter before parsing, so it is kept even when
        // parsing or the status check fails.
        String result = HttpServiceHelper.PostData(url, postJson.toJSONString());
        tripSyncLogParam.setResponsedata(result);
        logger.info("商旅集成,携程结算单,请求返回结果:" + result);
        JSONObject backJson = JSONObject.parseObject(result);
        // Only a reply whose Status.Success is true is returned. An empty reply that parses to
        // null, or a false flag, falls through: the log status is set to B and null is returned,
        // which process passes on and convert maps to null.
        if (backJson != null) {
            JSONObject statusJson = backJson.getJSONObject("Status");
            Boolean sucess = (Boolean)statusJson.get(SUCCESS);
            if (sucess) {
                return backJson;
            }
        }
        tripSyncLogParam.setStatus("B");
        return null;
    }
}
