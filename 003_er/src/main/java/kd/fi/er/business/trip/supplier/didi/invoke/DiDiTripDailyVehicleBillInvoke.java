/*
 * Pushes a daily vehicle bill to DiDi as a car-use approval and, when DiDi accepts a new bill,
 * records DiDi's approval id against the bill number. convert reads the syncStatus parameter. For
 * "1" it calls convertPushBill, which gathers a token, a car-use regulation and an optional
 * department mapping, then builds a signed JSON request. Any other status yields null.
 * batPushProcess posts that JSON to the URL chosen by the same syncStatus and sets the status on
 * the shared tripSyncLogParam. A null from convert is reported there as "300" or "200" from the
 * status convert left, and no request is sent.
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

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.model.DailyVehicleBillModel;
import kd.fi.er.business.trip.model.TripSyncDataMappingModel;
import kd.fi.er.business.trip.service.function.AbstractDailyVehicleBillInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiTripCarRegulationUtil;
import kd.fi.er.business.trip.util.TripCityUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncDataMappingUtil;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang.StringUtils;

public class DiDiTripDailyVehicleBillInvoke extends AbstractDailyVehicleBillInvoke<JSONObject> {

    private static final Log logger = LogFactory.getLog(DiDiTripDailyVehicleBillInvoke.class);

    /**
     * Sent as approval_type both in the signed map and in the request body.
     */
    private static int APPROVAL_TYPE = 2;//申请单类型

    @Override
    protected String supplier() {
        return Supplier.DIDI.name();
    }

    @Override
    protected Object convert(Object value) {
        String syncStatus = (String) getParams().get("syncStatus");//同步标记位(1：正式新增;2: 取消/重走流程)
        switch (syncStatus) {
            case "1":
                return convertPushBill(value);
            default:
                return null;
        }
    }

    protected JSONObject convertPushBill(Object info) {
        DailyVehicleBillModel reqbill = (DailyVehicleBillModel) info;
        String out_approval_id = reqbill.getBillNo(); //商务系统外部出差审批单唯一id(单据编号)

        logger.info("商旅集成,滴滴用车申请单,推送单据,开始数据转换,出差单号:" + out_approval_id);

        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
        String client_id = supplierMap.get("appkey");//client名称
        String company_id = supplierMap.get("orationid");//滴滴公司ID

        // A token failure records the token URL and status "B" on the log before rethrowing. The
        // new message joins the localized text with the caught exception's string form.
        String access_token;
        try {
            access_token = DiDiServiceUtil.getCacheToken(new Date());
        } catch (KDBizException e) {
            tripSyncLogParam.setRequesturl(TripCommonUtil.getTravelNoOneApiUrl("tokenurlkey"));
            tripSyncLogParam.setStatus("B");
            throw new KDBizException(new ErrorCode("doPost", String.format("%1$s%2$s"
                    , ResManager.loadKDString("执行请求过程中出现异常。", "DiDiTripDailyVehicleBillInvoke_0", "fi-er-business")
                    , e)));
        }
        // Returning null makes batPushProcess skip the HTTP call and answer "300", because the
        // status is already "B".
        if (access_token == null) {
            tripSyncLogParam.setMessage("商旅集成,用车单号:" + out_approval_id + ",获取滴滴token为空,请检查配置!");
            tripSyncLogParam.setStatus("B");
            return null;
        }

        // 申请人手机号
        String phone = reqbill.getApplyEmpPhone();

        // 用车制度
        String regulation_id = DiDiTripCarRegulationUtil.getUserTripCarRegulation(phone, "96");
        // A missing regulation stops the push the same way as a null token.
        if (StringUtils.isBlank(regulation_id)) {
            tripSyncLogParam.setMessage("商旅集成,用车单号:" + out_approval_id + ",获取出差用车制度为空,请检查配置!");
            tripSyncLogParam.setStatus("B");
            return null;
        }
        // 申请单类型
        int approval_type = APPROVAL_TYPE;
        // 出差事由
        String reason = reqbill.getDesc();
        // 当前时间戳
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        // The sign is computed over these fields, so the body built below must carry the same keys
        // and values. The one difference is travel_detail: here it is the gbEncoding form of its
        // string, while the body holds the JSON object.
        HashMap<String, Object> signMap = new HashMap<>();
        // 商旅公司授权ID
        signMap.put("client_id", client_id);
        signMap.put("company_id", company_id);
        signMap.put("access_token", access_token);
        // 用车制度ID
        signMap.put("regulation_id", regulation_id);
        // 展示单据编号
        signMap.put("out_approval_id", out_approval_id);
        // 用车人手机号
        signMap.put("phone", phone);
        signMap.put("type", 1); //1:个人申请；2:代人申请
        // 映射滴滴部门ID innerdataid,outdataid映射关系
        QFilter uFilter = new QFilter("server", "=", supplier());
        uFilter.and(new QFilter("datatype", "=", "bos_org"));
        Map<Object, Object> dataOrgMappingMap = TripSyncDataMappingUtil.getDataMappingMapByFilter(uFilter, "innerdataid", "outdataid");
        if (dataOrgMappingMap != null && dataOrgMappingMap.size() > 0) {
            if (dataOrgMappingMap.get(((DailyVehicleBillModel) info).getDeptId()) != null) {
                signMap.put("budget_center_id", dataOrgMappingMap.get(((DailyVehicleBillModel) info).getDeptId()));
            }
        }
        // 申请单类型
        signMap.put("approval_type", approval_type);
        // 出差事由
        signMap.put("reason", reason);
        // 行程信息
        signMap.put("travel_detail", gbEncoding(converTravelDetailInfo(reqbill).toString()));
        // 当前时间戳
        signMap.put("timestamp", timestamp);
        // 生成签名
        String tripreqSignKey = DiDiServiceUtil.genSign(signMap, supplierMap.get("reservedfield1"));

        JSONObject tripReqObj = new JSONObject();
        tripReqObj.put("client_id", client_id);
        tripReqObj.put("company_id", company_id);
        tripReqObj.put("access_token", access_token);
        tripReqObj.put("timestamp", timestamp);
        tripReqObj.put("regulation_id", regulation_id);

        tripReqObj.put("out_approval_id", out_approval_id);
        tripReqObj.put("phone", phone);
        tripReqObj.put("approval_type", approval_type);
        tripReqObj.put("type", 1);
        if (dataOrgMappingMap != null && dataOrgMappingMap.size() > 0) {
            if (dataOrgMappingMap.get(((DailyVehicleBillModel) info).getDeptId()) != null) {
                tripReqObj.put("budget_center_id", dataOrgMappingMap.get(((DailyVehicleBillModel) info).getDeptId()));
            }
        }
        tripReqObj.put("reason", reason);
        // A second call builds a new travel_detail object equal in content to the one that was
        // signed.
        tripReqObj.put("travel_detail", converTravelDetailInfo(reqbill));
        tripReqObj.put("sign", tripreqSignKey);

        // toLogString drops access_token before the request is logged.
        logger.info("商旅集成,滴滴用车申请单,推送单据,出差单号:" + out_approval_id + ",入参数据为:" + toLogString(tripReqObj));

        logger.info("商旅集成,滴滴用车申请单,推送单据,出差单号:" + out_approval_id + ",入参数据为:" + toLogString(tripReqObj));
        return tripReqObj;
    }

    /**
     * 封装 travel_detail
     */
    private JSONObject converTravelDetailInfo(DailyVehicleBillModel reqbill) {
        // Dates are sent as timestamps of the day in yyyy-MM-dd form, and both city rules are
        // fixed at 1.
        JSONObject travelDetailInfo = new JSONObject();

        // 用车有效起始日期
        Date startDate = reqbill.getStartdate();
        // 用车有效截止日期
        Date endDate = reqbill.getEnddate();
        // 行程信息
        JSONArray trips = getTrips(new JSONArray(), reqbill);

        travelDetailInfo.put("start_date", TripCommonUtil.date2TimeStamp(startDate, "yyyy-MM-dd"));
        travelDetailInfo.put("end_date", TripCommonUtil.date2TimeStamp(endDate, "yyyy-MM-dd"));
        travelDetailInfo.put("trips", trips);
        travelDetailInfo.put("start_city_rule", 1);
        travelDetailInfo.put("end_city_rule", 1);

        return travelDetailInfo;
    }

    /**
     * 封装 travel_detail 中的 trips
     */
    private JSONArray getTrips(JSONArray trips, DailyVehicleBillModel dailyVehicleBillModel) {

        // Appends exactly one trip to the array it is given. Departure and destination ids both
        // come from the vehicle city, read out of the map that getDiDiCityId returns keyed by that
        // same city. The destination name, though, comes from getTo.
        JSONObject tripObj = new JSONObject();
        tripObj.put("departure_city_id", TripCityUtil.getDiDiCityId(dailyVehicleBillModel.getVehiclecity()).get(dailyVehicleBillModel.getVehiclecity()));
        tripObj.put("destination_city_id", TripCityUtil.getDiDiCityId(dailyVehicleBillModel.getVehiclecity()).get(dailyVehicleBillModel.getVehiclecity()));
        tripObj.put("departure_city", dailyVehicleBillModel.getVehiclecityName()); //不能为空,重要，用于提醒员工出发地或目的地不对
        tripObj.put("destination_city", dailyVehicleBillModel.getTo());

        tripObj.put("start_date", TripCommonUtil.date2TimeStamp(dailyVehicleBillModel.getStartdate(), "yyyy-MM-dd"));
        tripObj.put("end_date", TripCommonUtil.date2TimeStamp(dailyVehicleBillModel.getEnddate(), "yyyy-MM-dd"));

        trips.add(tripObj);


        return trips;
    }

    @Override
    protected String batPushProcess(Object value) {
        // A null value means convert stopped early or syncStatus was not "1". A "B" status gives
        // "300", any other status gives "200", and no request is made.
        if (value == null) {
            String code = "200";
            if (tripSyncLogParam.getStatus().equals("B")) {
                code = "300";
            }
            return code;
        }
        // DisableCircularReferenceDetect writes repeated references in full rather than as
        // fastjson $ref markers.
        String jsonStr = JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);

        String url = "";

        String syncStatus = (String) getParams().get("syncStatus");//同步标记位(1：正式新增;2: 取消/重走流程;)
        // A syncStatus other than "1" or "2" leaves url empty.
        switch (syncStatus) {
            case "1": //新增
                url = (String) ExternalConstants.DIDIURLMAP.get("approvalAddKey");
                break;
            case "2": //取消/重走流程
                url = (String) ExternalConstants.DIDIURLMAP.get("approvalCancelKey");
                break;
        }
        tripSyncLogParam.setRequestdata(value);
        tripSyncLogParam.setRequesturl(url);
        String result = HttpServiceHelper.PostData(url, jsonStr);
        tripSyncLogParam.setResponsedata(result);
        //处理返回数据
        JSONObject resultJsonObject = JSONObject.parseObject(result);
        List<TripSyncDataMappingModel> dataMappingList = new ArrayList<>();
        if (resultJsonObject != null && resultJsonObject.getIntValue("errno") == 0) {
            tripSyncLogParam.setStatus("A");
            // Only new bills get a mapping. The bill number is read back from the serialized
            // request, and DiDi's data.approval_id is parsed as a long.
            if (StringUtils.equals(syncStatus, "1")) {
                TripSyncDataMappingModel TripSyncDataMappingObj = new TripSyncDataMappingModel("er_dailyvehicle", supplier());

                JSONObject data = JSON.parseObject(JSON.toJSONString(resultJsonObject.get("data")));
                String outdataid = data.getString("approval_id");
                String billNo = JSON.parseObject(JSON.toJSONString(value)).getString("out_approval_id");

                TripSyncDataMappingObj.setNumber(billNo);//单据单号
                TripSyncDataMappingObj.setOutdataid(Long.parseLong(outdataid));//外部数据的标识数据

                dataMappingList.add(TripSyncDataMappingObj);
            }
            logger.info("商旅集成,滴滴用车申请单,同步单据,入参数据requestJson:" + toLogString(value) + ",响应数据responseJson:" + result);
            logger.info("商旅集成,滴滴用车申请单,同步单据,入参数据requestJson:" + toLogString(value) + ",响应数据responseJson:" + result);
            // For syncStatus "2" the list is empty when it is saved.
            TripSyncDataMappingUtil.saveTripSyncDataMapping(dataMappingList);

            return "200";
        }

        // Any non-zero errno or unparsable response marks the log "B" and returns "300".
        tripSyncLogParam.setStatus("B");
        return "300";
    }

    // 日志中不输出access_token
    private static String toLogString(Object value) {
        // Serializing and reparsing gives a separate object, so removing the token does not touch
        // the request that is sent. A null input gives null.
        JSONObject logObj = JSON.parseObject(JSON.toJSONString(value));
        if (logObj == null) {
            return null;
        }
        logObj.remove("access_token");
        return logObj.toJSONString();
    }

    private static String gbEncoding(final String s) {
        StringBuilder buf = new StringBuilder();

        char[] c = s.toCharArray();
        for (char tmp : c) {
            // 大于0xFF的字符转为\\u形式
            if (tmp > 255) {
                buf = buf.append("\\u").append(Integer.toHexString(tmp));
            } else {
                buf = buf.append(tmp);
            }
        }
        return buf.toString();
    }
}
