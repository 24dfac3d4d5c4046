/*
 * Pushes daily vehicle-use requests to the ZHONGXING supplier. convert maps a
 * DailyVehicleBillModel into the supplier's request body. That body holds one round-trip journey
 * inside the vehicle city, a companion list with the applicant and possibly the creator, and an
 * optional corporation chosen by configuration. batPushProcess signs the call with an MD5
 * password, URL-encodes the body into a form field, and posts it to the configured URL. It records
 * request and response on tripSyncLogParam and returns the response code as a string.
 */
package kd.fi.er.business.trip.supplier.zte.invoke;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.model.DailyVehicleBillModel;
import kd.fi.er.business.trip.service.function.AbstractDailyVehicleBillInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ETripDailyVehicleBillInvoke extends AbstractDailyVehicleBillInvoke<JSONObject> {
    public ETripDailyVehicleBillInvoke(Object pk) {
        super(pk);
    }

    public ETripDailyVehicleBillInvoke() {
        super();
    }
    @Override
    protected String supplier() {
        return Supplier.ZHONGXING.name();
    }
    private static final Log logger = LogFactory.getLog(ETripDailyVehicleBillInvoke.class);
    private boolean isCtrl = false;

    @Override
    protected JSONObject convert(Object value) {
        JSONObject json = null;
        // When the invoke was built with a pk, the bill is always converted for pushing. Otherwise
        // the syncStatus param decides: only "1" builds a body and any other value returns null.
        // syncStatus must be present, because a switch on a null String throws
        // NullPointerException.
        if ( pk != null ) {
            logger.info("商旅集成,中兴出差申请单,单据billid为:"+pk);
            return convertPushBill(value);
        }else{
            String syncStatus = (String)getParams().get("syncStatus");
            logger.info("商旅集成,中兴出差申请单,同步的状态有:1_推送单据,2_关闭单据,3_启用单据,4_撤销单据,当前状态为:"+syncStatus);
            switch (syncStatus) {
                case "1"://推送单据
                   return convertPushBill(value);
            }
        }
        return json;
    }

    protected JSONObject convertPushBill(Object info) {
        DailyVehicleBillModel reqbill = (DailyVehicleBillModel) info;
        JSONObject bodyDataJson = new JSONObject();

        //行程信息,固定内容
        JSONArray journeyInfos = new JSONArray();

        //乘车人列表
        JSONArray policyPassengers = new JSONArray();
        // Vehicle use stays within one city, so the single journey (seqNo 1) uses the same city as
        // origin and destination.
        JSONObject oneJourneyInfo = new JSONObject();
        oneJourneyInfo.put("seqNo", 1);
        //用车城市名称
        oneJourneyInfo.put("fromCity", reqbill.getVehiclecityName());
        oneJourneyInfo.put("toCity", reqbill.getVehiclecityName());
        //往返
        oneJourneyInfo.put("journeyType", "RT");
        //行程开始日期
        oneJourneyInfo.put("startDate", TripCommonUtil.date2TimeStamp(reqbill.getStartdate(), "yyyy-MM-dd"));
        //行程结束日期
        oneJourneyInfo.put("endDate", TripCommonUtil.date2TimeStamp(reqbill.getEnddate(), "yyyy-MM-dd"));
        oneJourneyInfo.put("trafficTool", "other");
        journeyInfos.add(oneJourneyInfo);

        // Adds companionInfos to the body. policyPassengers is filled alongside it but is not put
        // into the body here.
        setCompanionInfos(bodyDataJson, reqbill, policyPassengers);

        //单据来源
        bodyDataJson.put("sourceType", "kingdee");
        //第三方单据号
        bodyDataJson.put("sourceKey", reqbill.getBillNo());
        //申请人工号
        bodyDataJson.put("applyEmpNum", reqbill.getCreatEmpNum());
        //出差人工号
        bodyDataJson.put("errandEmpNum", reqbill.getApplyEmpNum());
        //差旅类型，国内差旅
        bodyDataJson.put("journeyType", "INLAND");

        //事由
        bodyDataJson.put("reason", reqbill.getDesc());

        bodyDataJson.put("journeyInfos", journeyInfos);

        //是否允许修改
        bodyDataJson.put("isCanModify", "modify");

        //是否同行
        bodyDataJson.put("companionView", "Y");

        Map<String,String> tripInfoDynamic = TripCommonUtil.getTripServiceInfo(Supplier.ZHONGXING.name());
        String synBillSettleType ;
        // The syncreqbillsettleorg setting controls the corporation fields. "0" sends the cost
        // company and "1" sends the company. "2", a missing setting or any other value leaves both
        // corporation fields out.
        if( ( tripInfoDynamic != null && (synBillSettleType=tripInfoDynamic.get("syncreqbillsettleorg"))!= null) && !synBillSettleType.equals("2")  )
        {
            //按配置携带法人,下发给商旅
            if(synBillSettleType.equals("0")){
                bodyDataJson.put("corporation", reqbill.getCostCompanyId());
                bodyDataJson.put("corporationName", reqbill.getCostCompany());
            }
            else if(synBillSettleType.equals("1")){
                bodyDataJson.put("corporation", reqbill.getCompanyId());
                bodyDataJson.put("corporationName", reqbill.getCompany());
            }
        }

        return bodyDataJson;
    }

    private void setCompanionInfos(JSONObject bodyDataJson, DailyVehicleBillModel reqbill, JSONArray policyPassengers) {
        //同行人信息,包含申请人信息,创建人与申请人不同时再加入创建人信息
        JSONArray companionInfoArray = new JSONArray();
        JSONObject companionInfoObject = new JSONObject();
        JSONObject policyPassenger = new JSONObject();

        //同行人工号,申请人信息
        companionInfoObject.put("personnelType", "EMPLOYEE");
        companionInfoObject.put("empNum", reqbill.getApplyEmpNum());
        companionInfoObject.put("personnelName", reqbill.getApplyEmpName());

        //旅客信息
        policyPassenger.put("passengerName", reqbill.getApplyEmpName());

        companionInfoArray.add(companionInfoObject);
        policyPassengers.add(policyPassenger);

        // The creator is added as a second companion only when their number differs from the
        // applicant's. For example, creator E1 with applicant E2 gives two entries, while E1 with
        // E1 gives one. getCreatEmpNum must be non-null because equals is called on it.
        if (!reqbill.getCreatEmpNum().equals(reqbill.getApplyEmpNum())) {
            JSONObject companionInfoObject2 = new JSONObject();
            JSONObject policyPassenger2 = new JSONObject();
            companionInfoObject2.put("personnelType", "EMPLOYEE");
            companionInfoObject2.put("empNum", reqbill.getCreatEmpNum());
            companionInfoObject2.put("personnelName", reqbill.getCreatEmpName());
            policyPassenger2.put("passengerName", reqbill.getCreatEmpName());
            companionInfoArray.add(companionInfoObject2);
            policyPassengers.add(policyPassenger2);
        }

        bodyDataJson.put("companionInfos", companionInfoArray);
    }

    @Override
    protected String batPushProcess(Object value) {
        // A null body means there is nothing to push, so no request is made.
        if ( value == null ) return null;
        String method = "errand.createbill";
        Map<String, String> ZTE_login_info = TripCommonUtil.getTripServiceInfo(supplier());
        String kingdee_user_name = ZTE_login_info.get("appkey");
        String kingdee_user_key = ZTE_login_info.get("appsecurity");
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        ArrayList<NameValuePair> body_params = new ArrayList<>();
        body_params.add(new BasicNameValuePair("userName", kingdee_user_name));
        body_params.add(new BasicNameValuePair("currentTime",currentTime));
        // The password is the upper-cased MD5 of userName, method, key and currentTime joined in
        // that order. For user "u" and key "k" the input is "uerrand.createbillk" followed by the
        // timestamp, so the password changes every second.
        String password = CommonServiceHelper.getMD5(kingdee_user_name + method + kingdee_user_key + currentTime).toUpperCase();
        body_params.add(new BasicNameValuePair("password",password));
        body_params.add(new BasicNameValuePair("format","json"));
        body_params.add(new BasicNameValuePair("method", method));

        logger.info("商旅集成,中兴用车申请单,body_params: "+body_params);

        String data = "";

        // Serialising and reparsing turns any value type into a JSONObject copy for encoding and
        // logging.
        JSONObject bodyDataJson = JSON.parseObject(JSON.toJSONString(value));

        try {
            // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead
            // of as $ref references. The text is then URL-encoded as UTF-8 to travel as a form
            // field.
            String dataJson = JSON.toJSONString(bodyDataJson, SerializerFeature.DisableCircularReferenceDetect);
            data = URLEncoder.encode(dataJson, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            logger.error("商旅集成,中兴用车申请单,encode失败:",e);
            throw new RuntimeException(e);
        }

        body_params.add(new BasicNameValuePair("data", data));

        // The endpoint comes from the reservedfield1 configuration entry, not from a fixed URL.
        String url =ZTE_login_info.get("reservedfield1");
        tripSyncLogParam.setRequestdata(value);
        tripSyncLogParam.setRequesturl(url);
        Map<String, Object> resultMap = HttpServiceHelper.httpPost(url, body_params);
        tripSyncLogParam.setResponsedata(resultMap);
        // resultMap must contain an integer "code", because the cast unboxes it. The code is
        // returned as text, so a code of 0 becomes "0".
        int resultCode = (int) resultMap.get("code");
        String resultMessage = (String) resultMap.get("message");
        logger.info(String.format("商旅集成,中兴用车申请单,requestJson: %s, resultCode: %s, resultMessage: %s",
                bodyDataJson.toJSONString(),resultCode,resultMessage));

        return String.valueOf(resultCode);
    }
}
