/*
 * Gets the supplier's settlement bills, either from a JSON payload passed in or by posting one
 * query for a single month to the supplier API, then turns them into CheckingBillModel objects.
 * process stores the month, product-type and settlement-body filters in instance fields that
 * buildPostParams and convert read later, so process must run first on the same instance. convert
 * groups each bill's consumption details by product type and sends each group to the matching
 * converter. Every group becomes its own CheckingBillModel with a header built from the shared
 * bill head.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.checking;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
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
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TravelNoOneSync;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

public class TTripCheckingInvoke extends AbstractCheckingInvoke<JSONObject> {
    private static Log logger = LogFactory.getLog(TTripCheckingInvoke.class);
    /**
     * Key used both to clear an app-cache entry and to get the access token from TravelNoOneSync,
     * so the two steps work on the same cache entry.
     */
    protected String TTRIPSYNCCHECKINGBILLSIGN = "TTripSyncCheck";
    /**
     * Set by process only when a period date is passed in; otherwise these three keep what they
     * held before, which is null on a new instance.
     */
    private String perioddate;
    private String productType;
    private String settlemain;

    public TTripCheckingInvoke() {
    }

    public TTripCheckingInvoke(Map<String, ? extends Object> params) {
        super(params);
    }

    protected String supplier() {
        return Supplier.CHAILVYIHAO.name();
    }

    /**
     * A "jsondata" entry takes priority: its String value is parsed and its "data" member is
     * returned without any HTTP call. A non-String value there fails the cast.
     */
    protected Object process(Map params) throws TripException {
        logger.info("商旅集成,差旅壹号结算单,query差旅壹号结算单数据开始-------------");
        if (params != null && params.get("jsondata") != null) {
            return JSONObject.parseObject((String) params.get("jsondata")).get("data");
        } else {
            JSONArray dataArray = new JSONArray();
            if (params != null && params.size() > 0 && params.get("perioddate") != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
                // Formats the date as year and zero-padded month, which buildPostParams sends as
                // both the start and the end of the query range.
                this.perioddate = format.format((java.util.Date) params.get("perioddate"));
                // May be null; the request and the filter in convert only apply it when it is not
                // blank.
                this.productType = (String) params.get("productType");
                this.settlemain = (String) params.get("settlemain");
            }
            this.queryCheckingData(dataArray);
            logger.info("商旅集成,差旅壹号结算单,query差旅壹号结算单数据结束-------------");
            return dataArray;
        }
    }

    private void queryCheckingData(JSONArray dataArray) {
        // Removes the cache entry under the same key that buildPostParams later passes to
        // getCacheToken, and does this before the request is built.
        ErCommonUtils.removeKeyFromAppCache(this.TTRIPSYNCCHECKINGBILLSIGN);
        this.startQueryCheckingData(dataArray);
    }

    private void startQueryCheckingData(JSONArray dataArray) {
        String url = TripCommonUtil.getTravelNoOneApiUrl("querycheckingbillurlkey");
        String reqData = this.buildPostParams();
        // The URL, request and response are stored on the inherited sync log before parsing, so
        // the raw response is kept even when it cannot be used.
        this.tripSyncLogParam.setRequesturl(url);
        this.tripSyncLogParam.setRequestdata(reqData);
        String result = HttpServiceHelper.PostData(url, reqData);
        this.tripSyncLogParam.setResponsedata(result);
        JSONObject jsonObject = JSONObject.parseObject(result);
        // Success means errcode equals the string "0". Any other code, or a response that does not
        // parse to an object, marks the log status "B" and leaves dataArray unchanged.
        if (jsonObject != null && jsonObject.getString("errcode").equals("0")) {
            JSONArray currDataArray = jsonObject.getJSONArray("data");
            // A successful response with no "data" array adds nothing but keeps the log status as
            // it was.
            if (currDataArray == null) {
                return;
            }
            // Only one request is sent, so dataArray holds exactly what that one response
            // returned.
            dataArray.addAll(currDataArray);
        } else {
            this.tripSyncLogParam.setStatus("B");
            logger.info("商旅集成,差旅壹号结算单,获取差旅壹号结算单数据失败, 报错信息errmsg:" + result);
        }
    }

    protected String buildPostParams() {
        // Both begin and end are the same year-month, so the query covers one month; the two
        // optional filters are added only when they are non-blank.
        JSONObject dataObject = new JSONObject();
        dataObject.put("beginTime", this.perioddate);
        dataObject.put("endTime", this.perioddate);
        dataObject.put("queryType", Integer.valueOf(6));
        if (!StringUtils.isBlank(this.productType)) {
            dataObject.put("includeProductId", this.productType);
        }
        if (!StringUtils.isBlank(this.settlemain)) {
            dataObject.put("becode", this.settlemain);
        }

        JSONObject jsonObject = new JSONObject();
        // The token is looked up under the same cache key that queryCheckingData cleared.
        jsonObject.put("access_token", TravelNoOneSync.getCacheToken(this.TTRIPSYNCCHECKINGBILLSIGN));
        jsonObject.put("data", dataObject);
        logger.info("商旅集成,差旅壹号结算单,获取差旅壹号结算单数据，上送数据postdata: " + SerializationUtils.toJsonString(jsonObject));
        return SerializationUtils.toJsonString(jsonObject);
    }

    /**
     * Returns null, not an empty list, when the input serializes to a null or empty array. Each
     * head element can yield zero to several CheckingBillModels, one per product type found in its
     * details.
     */
    protected Object convert(Object object) throws TripException {
        // Round-tripping through a JSON string turns either a JSONArray or any other serializable
        // list into a JSONArray.
        JSONArray resultJsonArray = JSON.parseArray(JSON.toJSONString(object));
        if (resultJsonArray == null || resultJsonArray.size() < 1) {
            return null;
        }
        logger.info("商旅集成,差旅壹号结算单,convert差旅壹号结算单数据开始-------------，结算单数据:" + resultJsonArray.toJSONString());
        List<CheckingBillModel> checkingBillModelList = new ArrayList();
        // 根据交易类型productType,将交易单分离不同的list
        Map<String, List<JSONObject>> detailsDataTyepMap = new HashMap<>();
        for (int i = 0; i < resultJsonArray.size(); i++) {
            JSONObject headData = JSON.parseObject(JSON.toJSONString(resultJsonArray.get(i)));
            JSONArray detailsJsonArray = headData.getJSONArray("relationConsumptionDetails");
            // The grouping map is reused for each head, so it must be cleared here to keep one
            // head's details from mixing with the next.
            detailsDataTyepMap.clear();
            for (int j = 0; j < detailsJsonArray.size(); j++) {
                JSONObject detailsData = JSON.parseObject(JSON.toJSONString(detailsJsonArray.get(j)));
                String productType = detailsData.getString("productType");
                // Detail order within a product type follows the input order. For details typed
                // "3","1","3" the map holds "3" -> [first, third] and "1" -> [second].
                if (detailsDataTyepMap.get(productType) == null) {
                    List<JSONObject> detailsDataList = new ArrayList<>();
                    detailsDataList.add(detailsData);
                    detailsDataTyepMap.put(productType, detailsDataList);
                } else {
                    List<JSONObject> detailsDataList = detailsDataTyepMap.get(productType);
                    detailsDataList.add(detailsData);
                }
            }

            // 根据交易类型分组对数据进行转换,整合同一表头的结算单详情数据
            // 根据类型的不同,生成不同实体的CheckingBillModel各个数据
            detailsDataTyepMap.forEach((k, v) -> {
                switch (k) {
                    case "1":// 1-国内机票
                    case "2": {// 2-国际机票
                        // When a productType filter was given, only the group whose key matches
                        // it, ignoring case, is converted. Other groups leave the switch without
                        // adding a model. Example: filter "3" keeps group "3" and skips group "4".
                        if (!StringUtils.isBlank(this.productType) && !this.productType.equalsIgnoreCase(k)) break;
                        CheckingBillModel planeCheckingBillModel = new CheckingBillModel();
                        // A new header is built for each group, so a head with both flight and
                        // hotel details gives two models whose headers come from the same head
                        // data.
                        CheckingBillHeaderModel planePheckingBillHeaderModel = TTripCheckingHeaderConvert.convert(k, headData);
                        // 处理表单头的扩展字段赋值
                        this.handleHeadCheckingExtCovert(planePheckingBillHeaderModel, headData);
                        planeCheckingBillModel.setCheckingBillHeaderModel(planePheckingBillHeaderModel);
                        if (v != null && v.size() > 0) {
                            List<AbstractCheckingBillDetailModel> planeCheckingBillDetailModelList = new ArrayList<>(v.size());
                            for (int planeIndex = 0; planeIndex < v.size(); planeIndex++) {
                                PlaneCheckingBillDetailModel planeCheckingDetailModel = new PlaneCheckingBillDetailModel();
                                // The converter appends to the list and returns it, and the
                                // returned list is kept. get(planeIndex) then fetches the model
                                // just added, which relies on each call adding exactly one
                                // element. Example: the second detail is at index 1.
                                planeCheckingBillDetailModelList
                                        = TTripCheckingPlaneConvert.covert(planeCheckingDetailModel, headData,
                                        v.get(planeIndex), planeCheckingBillDetailModelList);
                                // 处理机票表单体的扩展字段赋值
                                this.handlePlaneCheckingExtCovert(
                                        (PlaneCheckingBillDetailModel) planeCheckingBillDetailModelList.get(planeIndex),
                                        v.get(planeIndex));
                            }
                            planeCheckingBillModel.setCheckingBillDetailModels(planeCheckingBillDetailModelList);
                        }
                        // The model is added after all its details are converted, so each output
                        // model holds one head and only details of one product type.
                        checkingBillModelList.add(planeCheckingBillModel);
                    }
                    break;
                    case "3":// 3-国内酒店
                    case "4": {// 4-国际酒店
                        if (!StringUtils.isBlank(this.productType) && !this.productType.equalsIgnoreCase(k)) break;
                        CheckingBillModel hotelCheckingBillModel = new CheckingBillModel();
                        CheckingBillHeaderModel hotelCheckingBillHeaderModel = TTripCheckingHeaderConvert.convert(k, headData);
                        // 处理表单头的扩展字段赋值
                        this.handleHeadCheckingExtCovert(hotelCheckingBillHeaderModel, headData);
                        hotelCheckingBillModel.setCheckingBillHeaderModel(hotelCheckingBillHeaderModel);
                        if (v != null && v.size() > 0) {
                            List<AbstractCheckingBillDetailModel> hotelCheckingBillDetailModelList = new ArrayList<>(v.size());
                            for (int hotelIndex = 0; hotelIndex < v.size(); hotelIndex++) {
                                HotelCheckingBillDetailModel hotelCheckingDetailModel = new HotelCheckingBillDetailModel();
                                // Same append-then-index pattern as the flight branch:
                                // TTripCheckingHotelConvert adds exactly one model per call, so
                                // index hotelIndex is the detail just converted.
                                hotelCheckingBillDetailModelList
                                        = TTripCheckingHotelConvert.convert(hotelCheckingDetailModel, headData,
                                        v.get(hotelIndex), hotelCheckingBillDetailModelList);
                                this.handleHotelCheckingExtCovert(
                                        (HotelCheckingBillDetailModel) hotelCheckingBillDetailModelList.get(hotelIndex),
                                        v.get(hotelIndex));
                            }
                            hotelCheckingBillModel.setCheckingBillDetailModels(hotelCheckingBillDetailModelList);
                        }
                        checkingBillModelList.add(hotelCheckingBillModel);
                    }
                    break;
                    case "6": {// 6-国内用车
                        if (!StringUtils.isBlank(this.productType) && !this.productType.equalsIgnoreCase(k)) break;
                        CheckingBillModel carCheckingBillModel = new CheckingBillModel();
                        CheckingBillHeaderModel carCheckingBillHeaderModel = TTripCheckingHeaderConvert.convert(k, headData);
                        // 处理表单头的扩展字段赋值
                        this.handleHeadCheckingExtCovert(carCheckingBillHeaderModel, headData);
                        carCheckingBillModel.setCheckingBillHeaderModel(carCheckingBillHeaderModel);
                        if (v != null && v.size() > 0) {
                            List<AbstractCheckingBillDetailModel> carCheckingBillDetailModelList = new ArrayList<>(v.size());
                            for (int carIndex = 0; carIndex < v.size(); carIndex++) {
                                VehicleCheckingBillDetailModel carCheckingBillDetailModel = new VehicleCheckingBillDetailModel();
                                // Same append-then-index pattern as the flight branch, so index
                                // carIndex must be the model this call added.
                                carCheckingBillDetailModelList
                                        = TTripCheckingCarConvert.convert(carCheckingBillDetailModel, headData,
                                        v.get(carIndex), carCheckingBillDetailModelList);
                                this.handleCarCheckingExtCovert(
                                        (VehicleCheckingBillDetailModel) carCheckingBillDetailModelList.get(carIndex),
                                        v.get(carIndex));
                            }
                            carCheckingBillModel.setCheckingBillDetailModels(carCheckingBillDetailModelList);
                        }
                        checkingBillModelList.add(carCheckingBillModel);
                    }
                    break;
                    case "5": {// 5-国内火车
                        if (!StringUtils.isBlank(this.productType) && !this.productType.equalsIgnoreCase(k)) break;
                        CheckingBillModel trainCheckingBillModel = new CheckingBillModel();
                        CheckingBillHeaderModel trainCheckingBillHeaderModel = TTripCheckingHeaderConvert.convert(k, headData);
                        // 处理表单头的扩展字段赋值
                        this.handleHeadCheckingExtCovert(trainCheckingBillHeaderModel, headData);
                        trainCheckingBillModel.setCheckingBillHeaderModel(trainCheckingBillHeaderModel);
                        if (v != null && v.size() > 0) {
                            List<AbstractCheckingBillDetailModel> trainCheckingBillDetailModelList = new ArrayList<>(v.size());
                            for (int trainIndex = 0; trainIndex < v.size(); trainIndex++) {
                                TrainCheckingBillDetailModel trainCheckingBillDetailModel = new TrainCheckingBillDetailModel();
                                // Same append-then-index pattern as the flight branch, so index
                                // trainIndex must be the model this call added.
                                trainCheckingBillDetailModelList
                                        = TTripCheckingTrainConvert.convert(trainCheckingBillDetailModel, headData,
                                        v.get(trainIndex), trainCheckingBillDetailModelList);
                                this.handleTrainCheckingExtCovert(
                                        (TrainCheckingBillDetailModel) trainCheckingBillDetailModelList.get(trainIndex),
                                        v.get(trainIndex));
                            }
                            trainCheckingBillModel.setCheckingBillDetailModels(trainCheckingBillDetailModelList);
                        }
                        checkingBillModelList.add(trainCheckingBillModel);
                    }
                    break;
                    // Details with any other product type are dropped and produce no model.
                    default:
                        break;
                }
            });
        }
        logger.info("商旅集成,差旅壹号结算单,convert差旅壹号结算单数据结束-------------");
        return checkingBillModelList;
    }
}
