/*
 * Builds and sends DiDi business-travel approval requests for expense trip request bills, either
 * pushing a new bill or cancelling one already pushed. convert picks a builder from the syncStatus
 * parameter: "1" goes to convertPushBill and "2" to convertStatusChange. Each builder gathers
 * supplier config and a cached token, signs the parameters with DiDiServiceUtil.genSign and
 * returns the request JSON, or null after recording a message and status in tripSyncLogParam.
 * batPushProcess then posts that JSON to the URL for the same syncStatus and maps the reply to
 * "200" or "300". After a successful push it stores the bill number against DiDi's approval_id,
 * which the cancel path later reads back.
 */
package kd.fi.er.business.trip.supplier.didi.invoke;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.model.JourneyModel;
import kd.fi.er.business.trip.model.TripReqbillModel;
import kd.fi.er.business.trip.model.TripSyncDataMappingModel;
import kd.fi.er.business.trip.service.function.AbstractTripReqBillInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiTripCarRegulationUtil;
import kd.fi.er.business.trip.util.TripCityUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncDataMappingUtil;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang.StringUtils;

/**
 * 滴滴企业出差申请单同步处理
 */
public class DiDiTripReqBillInvoke extends AbstractTripReqBillInvoke<JSONObject> {

    private static final Log logger = LogFactory.getLog(DiDiTripReqBillInvoke.class);

    // 审批类型
    private static int APPROVAL_TYPE = 1;

    @Override
    protected String supplier() {
        return Supplier.DIDI.name();
    }

    @Override
    protected Object convert(Object value) {

        String syncStatus = (String) getParams().get("syncStatus");
        switch (syncStatus) {
            case "1": // 推送单据
                return convertPushBill(value);
            case "2": // 单据状态变更
                return convertStatusChange((TripReqbillModel) value);
            default:
                break;
        }
        return null;
    }

    /**
     * Every field used in the signature is also placed in the request body, so the two must be
     * changed together.
     */
    protected JSONObject convertPushBill(Object info) {
        TripReqbillModel reqbill = (TripReqbillModel) info;
        String out_approval_id = reqbill.getBillNo();

        logger.info("商旅集成,滴滴出差申请单,推送单据,开始数据转换,出差单号:" + out_approval_id);

        // 第三方配置参数
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
        // Config keys differ from the DiDi names: appkey becomes client_id and orationid becomes
        // company_id.
        String client_id = supplierMap.get("appkey");
        String company_id = supplierMap.get("orationid");

        // 获取token
        String access_token = DiDiServiceUtil.getCacheToken(new Date());
        // On a null token the status is set to "B" before returning null, so batPushProcess
        // answers "300".
        if (access_token == null) {
            tripSyncLogParam.setMessage("商旅集成,出差单号:" + out_approval_id + ",获取滴滴token为空,请检查配置!");
            tripSyncLogParam.setStatus("B");
            return null;
        }

        // 获取出差制度
        String phone = reqbill.getApplyEmpPhone();
        // The regulation is resolved from the applicant's phone, with "2" passed as the type
        // argument. A blank result fails the push the same way a missing token does.
        String regulation_id = DiDiTripCarRegulationUtil.getUserTripCarRegulation(phone, "2");

        if (StringUtils.isBlank(regulation_id)) {
            tripSyncLogParam.setMessage("商旅集成,出差单号:" + out_approval_id + ",获取出差用车制度为空,请检查配置!");
            tripSyncLogParam.setStatus("B");
            return null;
        }

        int approval_type = APPROVAL_TYPE;
        String reason = reqbill.getDesc();
        // DiDi takes the timestamp in whole seconds, so the milliseconds are divided by 1000:
        // 12345678 ms becomes "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        // 参与签名的参数
        HashMap<String, Object> signMap = new HashMap<>();
        signMap.put("client_id", client_id);
        signMap.put("company_id", company_id);
        signMap.put("access_token", access_token);
        signMap.put("regulation_id", regulation_id);
        signMap.put("out_approval_id", out_approval_id);
        signMap.put("phone", phone);
        signMap.put("type", 1);
        // 申请人部门在集成表中对应的滴滴预算中心
        QFilter uFilter = new QFilter("server", "=", supplier());
        // Org mappings for this supplier map an internal org id (innerdataid) to a DiDi id
        // (outdataid), and the lookup key is the applicant's department id.
        uFilter.and(new QFilter("datatype", "=", "bos_org"));
        Map<Object, Object> dataOrgMappingMap = TripSyncDataMappingUtil.getDataMappingMapByFilter(uFilter, "innerdataid", "outdataid");
        // budget_center_id goes in only when a mapping exists. The same condition is repeated for
        // the body below, so the signed set and the sent set stay equal.
        if (dataOrgMappingMap != null && dataOrgMappingMap.size() > 0 && dataOrgMappingMap.get(reqbill.getDeptId()) != null) {
            signMap.put("budget_center_id", dataOrgMappingMap.get(reqbill.getDeptId()));
        }
        signMap.put("approval_type", approval_type);
        signMap.put("reason", reason);
        // For signing, travel_detail is the JSON text with characters above 255 escaped by
        // gbEncoding. The body at the later put carries the JSON object itself.
        signMap.put("travel_detail", gbEncoding(converTravelDetailInfo(reqbill).toString()));
        signMap.put("timestamp", timestamp);

        // reservedfield1 from the supplier config is passed to genSign alongside the collected
        // parameters.
        String tripreqSignKey = DiDiServiceUtil.genSign(signMap, supplierMap.get("reservedfield1"));

        JSONObject tripReqObj = new JSONObject();
        // 商旅费控申请单详情
        tripReqObj.put("client_id", client_id);
        tripReqObj.put("company_id", company_id);
        tripReqObj.put("access_token", access_token);
        tripReqObj.put("timestamp", timestamp);
        tripReqObj.put("regulation_id", regulation_id);
        tripReqObj.put("out_approval_id", out_approval_id);
        tripReqObj.put("phone", phone);
        tripReqObj.put("approval_type", approval_type);
        tripReqObj.put("type", 1);
        if (dataOrgMappingMap != null && dataOrgMappingMap.size() > 0 && dataOrgMappingMap.get(reqbill.getDeptId()) != null) {
            tripReqObj.put("budget_center_id", dataOrgMappingMap.get(reqbill.getDeptId()));
        }
        tripReqObj.put("reason", reason);
        tripReqObj.put("travel_detail", converTravelDetailInfo(reqbill));
        tripReqObj.put("sign", tripreqSignKey);

        // Only a copy of the body is masked for the log; the returned object keeps the real token.
        logger.info("商旅集成,滴滴出差申请单,推送单据,出差单号:" + out_approval_id + ",入参数据为:" + maskToken(tripReqObj.toJSONString()));

        return tripReqObj;
    }

    /**
     * With a null or empty journey list the result is an empty object, so getTrips is never
     * reached with no legs.
     */
    private JSONObject converTravelDetailInfo(TripReqbillModel reqbill) {

        JSONObject travelDetailInfo = new JSONObject();

        List<JourneyModel> tripentryList = reqbill.getJourneyModelList();

        if (tripentryList != null && tripentryList.size() > 0) {

            // The overall range runs from the first leg's start date to the last leg's end date,
            // so the list order decides the span.
            Date firstStartDate = tripentryList.get(0).getStartDate();
            Date endStartDate = tripentryList.get(tripentryList.size() - 1).getEndDate();

            // 获取滴滴起始和结束城市限制规则
            DynamicObject tripControlsetting = TripCommonUtil.getTripControlSettings(reqbill.getCompanyId(), supplier());
            // Both rules default to 1 when the company has no control settings or a field is null.
            // A non-numeric setting would make parseInt throw.
            int start_city_rule = 1;
            int end_city_rule = 1;

            if ((null != tripControlsetting) && (null != tripControlsetting.getString("startcityrule"))) {
                start_city_rule = Integer.parseInt(tripControlsetting.getString("startcityrule"));
            }
            if ((null != tripControlsetting) && (null != tripControlsetting.getString("endcityrule"))) {
                end_city_rule = Integer.parseInt(tripControlsetting.getString("endcityrule"));
            }

            JSONArray trips = getTrips(new JSONArray(), tripentryList);

            travelDetailInfo.put("start_date", TripCommonUtil.date2TimeStamp(firstStartDate, "yyyy-MM-dd"));
            travelDetailInfo.put("end_date", TripCommonUtil.date2TimeStamp(endStartDate, "yyyy-MM-dd"));
            travelDetailInfo.put("trips", trips);
            travelDetailInfo.put("start_city_rule", start_city_rule);
            travelDetailInfo.put("end_city_rule", end_city_rule);

        }

        return travelDetailInfo;

    }

    /**
     * Fills the passed array with one object per journey leg, in list order, then may append a
     * return leg. It relies on at least one leg being present.
     */
    private JSONArray getTrips(JSONArray trips, List<JourneyModel> tripentryList) {

        for (int i = 0; i < tripentryList.size(); i++) {
            JSONObject tripObj = new JSONObject();

            JourneyModel tripentry = tripentryList.get(i);
            // getDiDiCityId returns a map, and the DiDi id is read back using the same internal
            // city id as key.
            tripObj.put("departure_city_id", TripCityUtil.getDiDiCityId(tripentry.getFromCityID()).get(tripentry.getFromCityID()));
            tripObj.put("destination_city_id", TripCityUtil.getDiDiCityId(tripentry.getToCityID()).get(tripentry.getToCityID()));
            tripObj.put("departure_city", tripentry.getFromCity());
            tripObj.put("destination_city", tripentry.getToCity());

            tripObj.put("start_date", TripCommonUtil.date2TimeStamp(tripentry.getStartDate(), "yyyy-MM-dd"));
            tripObj.put("end_date", TripCommonUtil.date2TimeStamp(tripentry.getEndDate(), "yyyy-MM-dd"));

            trips.add(tripObj);
        }
        // 行程未回到出发城市时，补一段返程
        if (!trips.getJSONObject(0).getString("departure_city").equals(trips.getJSONObject(trips.size() - 1).getString("destination_city"))) {
            JSONObject tripObj = new JSONObject();
            // Example: legs A→B and B→C start at A but end at C, so C→A is appended. The new leg's
            // ids and names are the first leg's origin and the last leg's destination swapped.
            tripObj.put("departure_city_id", trips.getJSONObject(trips.size() - 1).getString("destination_city_id"));
            tripObj.put("destination_city_id", trips.getJSONObject(0).getString("departure_city_id"));
            tripObj.put("departure_city", trips.getJSONObject(trips.size() - 1).getString("destination_city"));
            tripObj.put("destination_city", trips.getJSONObject(0).getString("departure_city"));
            // The appended return leg both starts and ends on the last leg's end date.
            tripObj.put("start_date", trips.getJSONObject(trips.size() - 1).getString("end_date"));
            tripObj.put("end_date", trips.getJSONObject(trips.size() - 1).getString("end_date"));
            trips.add(tripObj);

        }
        return trips;

    }


    /**
     * Builds the cancel request, which needs DiDi's own approval_id rather than the local bill
     * number.
     */
    private JSONObject convertStatusChange(TripReqbillModel reqbill) {

        String out_approval_id = reqbill.getBillNo();

        logger.info("商旅集成,滴滴出差申请单,取消单据,开始数据转换,出差单号:" + out_approval_id);

        // 第三方配置参数
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
        String client_id = supplierMap.get("appkey");
        String company_id = supplierMap.get("orationid");

        // 获取token
        String access_token = DiDiServiceUtil.getCacheToken(new Date());

        if (access_token == null) {
            tripSyncLogParam.setMessage("商旅集成,出差单号:" + out_approval_id + ",获取滴滴token为空,请检查配置!");
            tripSyncLogParam.setStatus("B");
            return null;
        }

        // 商旅集成表 获取滴滴侧出差申请单id
        QFilter uFilter = new QFilter("server", "=", supplier());
        uFilter.and(new QFilter("datatype", "=", "er_tripreq"));
        // This reads the er_tripreq mappings that batPushProcess saves after a successful push,
        // keyed by bill number (number) with the DiDi id in outdataid.
        Map<Object, Object> dataTripReqMappingMap = TripSyncDataMappingUtil.getDataMappingMapByFilter(uFilter, "number", "outdataid");

        Object tripReqBillId = dataTripReqMappingMap.get(out_approval_id);
        if ((dataTripReqMappingMap == null) || (dataTripReqMappingMap.size() <= 0) || (tripReqBillId == null)) {
            // A bill never pushed has no mapping, so null is returned here without setting a log
            // status or message.
            return null;
        }

        String approval_id = String.valueOf(tripReqBillId);

        if ((approval_id == null) || (StringUtils.isEmpty(approval_id))) {
            tripSyncLogParam.setMessage("商旅集成,出差单号:" + out_approval_id + ",获取滴滴侧出差申请单id为空,该单据尚未推送,暂不需要取消!");
            // Status "A" means an unpushed bill counts as a success with nothing to cancel.
            tripSyncLogParam.setStatus("A");
            return null;
        }

        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);

        // 参与签名的参数
        HashMap<String, Object> signMap = new HashMap<>();

        signMap.put("client_id", client_id);
        signMap.put("company_id", company_id);
        signMap.put("access_token", access_token);
        signMap.put("approval_id", approval_id);
        signMap.put("timestamp", timestamp);

        String tripreqCloseSignKey = DiDiServiceUtil.genSign(signMap, supplierMap.get("reservedfield1"));

        // 撤销商旅费控申请单入参数据
        JSONObject tripreqCloseObj = new JSONObject(signMap);
        // The body is built from signMap, so it holds exactly the signed parameters plus the
        // signature.
        tripreqCloseObj.put("sign", tripreqCloseSignKey);

        logger.info("商旅集成,滴滴出差申请单,取消单据,出差单号:" + out_approval_id + ",入参数据为:" + maskToken(tripreqCloseObj.toJSONString()));

        return tripreqCloseObj;

    }

    @Override
    protected String batPushProcess(Object value) {

        if (value == null) {
            String code = "200";
            if (tripSyncLogParam.getStatus().equals("B")) {
                code = "300";
            }
            return code;
        }

        // DisableCircularReferenceDetect makes fastjson write repeated object references in full
        // instead of "$ref" markers.
        String jsonStr = JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);

        String url = "";
        String syncStatus = (String) getParams().get("syncStatus");
        switch (syncStatus) {
            case "1": {
                // Endpoints come from ExternalConstants.DIDIURLMAP. An unrecognised syncStatus
                // leaves the URL empty.
                url = (String) ExternalConstants.DIDIURLMAP.get("approvalAddKey");
                break;
            }
            case "2": {
                url = (String) ExternalConstants.DIDIURLMAP.get("approvalCancelKey");
                break;
            }
            default:
        }
        // 设置请求数据、URL
        tripSyncLogParam.setRequestdata(value);
        tripSyncLogParam.setRequesturl(url);

        String result = HttpServiceHelper.PostData(url, jsonStr);

        tripSyncLogParam.setResponsedata(result);

        JSONObject resultJsonObject = JSONObject.parseObject(result);

        List dataMappingList = new ArrayList<>();

        // Success means the reply parses and its errno is 0. An unparseable or empty reply also
        // takes the failure branch.
        if ((resultJsonObject != null) && resultJsonObject.getIntValue("errno") == 0) {
            // 设置日志成功状态
            tripSyncLogParam.setStatus("A");

            if (StringUtils.equals(syncStatus, "1")) {

                TripSyncDataMappingModel TripSyncDataMappingObj = new TripSyncDataMappingModel("er_tripreq", supplier());
                // data is read through a serialise-and-reparse round trip, and its approval_id
                // must parse as a long for the mapping's outdataid.
                JSONObject data = JSON.parseObject(JSON.toJSONString(resultJsonObject.get("data")));
                String outdataid = data.getString("approval_id");
                // The bill number is taken from the sent request's out_approval_id, so the stored
                // mapping pairs it with DiDi's approval_id.
                String billNo = JSON.parseObject(JSON.toJSONString(value)).getString("out_approval_id");

                TripSyncDataMappingObj.setNumber(billNo);
                TripSyncDataMappingObj.setOutdataid(Long.parseLong(outdataid));
                dataMappingList.add(TripSyncDataMappingObj);
            }

            logger.info("商旅集成,滴滴出差申请单,同步单据,入参数据requestJson:" + maskToken(jsonStr) + ",响应数据responseJson:" + result);

            // 保存商旅同步数据基础流水数据
            TripSyncDataMappingUtil.saveTripSyncDataMapping(dataMappingList);

            // The mapping list is saved before this return; for a cancel it stays empty.
            return "200";

        } else {
            // The raw response stays in tripSyncLogParam for diagnosis.
            tripSyncLogParam.setStatus("B");
            return "300";
        }

    }

    // 日志输出前隐藏access_token
    private static String maskToken(String json) {
        // The input is parsed as a JSON object. Text without an access_token key comes back
        // unchanged; otherwise the value is replaced by "***" and the object is written out again.
        JSONObject obj = JSON.parseObject(json);
        if (obj == null || !obj.containsKey("access_token")) {
            return json;
        }
        obj.put("access_token", "***");
        return obj.toJSONString();
    }

    // 将非Latin-1字符转换为\\uXXXX形式
    private static String gbEncoding(String s) {

        StringBuilder buf = new StringBuilder();
        char[] c = s.toCharArray();
        for (char tmp : c) {
            if (tmp > 255) {
                buf = buf.append("\\u").append(Integer.toHexString(tmp));
            } else {
                buf = buf.append(tmp);
            }
        }
        return buf.toString();
    }
}
