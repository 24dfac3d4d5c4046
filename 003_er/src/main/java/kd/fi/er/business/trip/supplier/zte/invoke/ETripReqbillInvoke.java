/*
 * Turns a travel-request model into the JSON body of a create-bill call for the ZHONGXING
 * supplier, then posts it as signed form parameters. convert routes to convertPushBill.
 * convertPushBill builds the journey list and deduplicates travellers through setCompanionInfos.
 * When the company has control settings, it also adds flight and hotel policies, either as one
 * whole-bill policy or as one policy per journey. The control flags, date span, city list and
 * isCtrl are kept in instance fields that the policy builders and batPushProcess read, so convert
 * must run on the same instance before batPushProcess.
 */
package kd.fi.er.business.trip.supplier.zte.invoke;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.model.JourneyModel;
import kd.fi.er.business.trip.model.TripReqbillModel;
import kd.fi.er.business.trip.service.function.AbstractTripReqBillInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ETripReqbillInvoke extends AbstractTripReqBillInvoke<JSONObject> {
    public ETripReqbillInvoke(Object pk) {
        super(pk);
    }
    public ETripReqbillInvoke() {
    }

    @Override
    protected String supplier() {
        // Supplier key used both to look up the control settings and to read the login and service
        // settings.
        return Supplier.ZHONGXING.name();
    }

    private static final Log logger = LogFactory.getLog(ETripReqbillInvoke.class);

    /*是否有管控*/
    private boolean isCtrl = false;

    /**
     * Control mode for flight dates, read from the control settings: "1" limits each journey's
     * policy to its own dates, "2" to the span from firstStartDate to lastEndDate. The default
     * here stays only when no settings are found, and then no policy is built at all.
     */
    private String domairdatectrl = "1";

    /**
     * Control mode for flight cities: "1" uses each journey's own cities, "2" uses the bill-wide
     * cityStr.
     */
    private String domaircityctrl = "1";

    /**
     * Control mode for hotel dates, same "1" per-journey and "2" bill-wide meaning as the flight
     * date mode.
     */
    private String hoteldatectrl = "1";

    /**
     * Control mode for hotel cities: "1" uses the journey's destination only, "2" uses cityStr.
     */
    private String hotelcityctrl = "1";

    /*取第一个行程的开始时间*/
    private String firstStartDate = "";

    /*取最后一个行程的结束时间*/
    private String lastEndDate = "";

    /*所有行程的城市，中间用逗号隔开*/
    private String cityStr = "";

    @Override
    protected JSONObject convert(Object value) {
        // A non-null pk always builds the push body. Without one, the syncStatus parameter
        // decides: only "1" builds a body, and any other status yields null, which batPushProcess
        // then returns as null without any call.
        if(pk != null){
            logger.info("商旅集成,中兴出差申请单,单据billid为:"+pk);
            return convertPushBill(value);
        }else{
            String syncStatus = (String) this.getParams().get("syncStatus");
            logger.info("商旅集成,中兴出差申请单,同步的状态有:1_推送单据,2_关闭单据,3_启用单据,4_撤销单据,当前状态为:"+syncStatus);
            switch (syncStatus){
                case "1": return convertPushBill(value);
                default: return null;
            }
        }
    }

    protected JSONObject convertPushBill(Object info){
        TripReqbillModel reqbill = (TripReqbillModel)info;
        JSONObject bodyDataJson = new JSONObject();
        JSONArray journeyInfos = new JSONArray();
        JSONArray policyPassengers = new JSONArray();
        List<JourneyModel> journeyModelList = reqbill.getJourneyModelList();
        // Each journey becomes one journeyInfos entry in list order; journeyType is always sent as
        // RT whatever the journey's real shape.
        for(JourneyModel journey:journeyModelList){
            JSONObject oneJourneyInfo = new JSONObject();
            //行程序列，如果是多程则序列号不能重复，按照从小到大的顺序
            oneJourneyInfo.put("seqNo", journey.getSeqNo());
            //出发城市
            oneJourneyInfo.put("fromCity", journey.getFromCity());
            //到达城市
            oneJourneyInfo.put("toCity", journey.getToCity());
            //行程类型：RT往返；OW单程；MT多程
            //固定为往返
            oneJourneyInfo.put("journeyType", "RT");
            //出差开始时间
            String startDate = journey.getStartDate().toString();
            // Keeps only the first ten characters of the date's string form; every date sent by
            // this class is cut the same way.
            oneJourneyInfo.put("startDate", startDate.substring(0,10));
            //出差结束时间
            String endDate = journey.getEndDate().toString();
            oneJourneyInfo.put("endDate", endDate.substring(0,10));
            //交通工具类型：plane飞机；train火车；bus汽车；boat轮船；other其他
            oneJourneyInfo.put("trafficTool", convertZTETrafficTool(journey.getTrafficTool()));
            journeyInfos.add(oneJourneyInfo);
        }
        //把行程中的同行人员抽离出来并处理
        setCompanionInfos(bodyDataJson,journeyModelList,policyPassengers);
        //有管控设置时按设置生成机票和酒店政策
        if (reqbill.getCompanyId() != null) {
            // Without a company or without settings for it, isCtrl stays false, no air or hotel
            // policy is added, and batPushProcess uses the plain create method.
            DynamicObject ctrlSettingObject =
                TripCommonUtil.getTripControlSettings(reqbill.getCompanyId(), supplier());
            if (ctrlSettingObject != null) {
                isCtrl = true;
                domairdatectrl = ctrlSettingObject.getString("domairdatectrl");
                domaircityctrl = ctrlSettingObject.getString("domaircityctrl");
                hoteldatectrl = ctrlSettingObject.getString("hoteldatectrl");
                hotelcityctrl = ctrlSettingObject.getString("hotelcityctrl");
                // Builds the shared date span and city list. The first and last dates depend only
                // on the two ends of the list, so every pass writes the same values; with no
                // journeys they keep their initial values. A city is appended only when it is not
                // already a substring of cityStr, e.g. journeys A→B and B→C give A,B,C.
                for(int i = 0 ; i < journeyModelList.size();i++){
                    JourneyModel journeyModel = journeyModelList.get(i);
                    /*取第一个行程的开始时间*/
                    String startDate = journeyModelList.get(0).getStartDate().toString();
                    firstStartDate = startDate.substring(0,10);
                    /*取最后一个行程的结束时间*/
                    String endDate = journeyModelList.get(journeyModelList.size()-1).getEndDate().toString();
                    lastEndDate = endDate.substring(0,10);
                    /*所有行程的城市，中间用逗号隔开*/
                    String fromCityStr = journeyModel.getFromCity();
                    String toCityStr = journeyModel.getToCity();
                    if(StringUtils.isEmpty(cityStr)){
                        cityStr = fromCityStr;
                    }
                    if(!cityStr.contains(fromCityStr)){
                        cityStr += ("," + fromCityStr);
                    }
                    if(!cityStr.contains(toCityStr)){
                        cityStr += ("," + toCityStr);
                    }
                }
                // The whole-bill flight policy needs both date and city control set to "2". Any
                // other mix builds one policy per journey, where a single "2" still applies the
                // bill-wide span or city list for that dimension.
                if("2".equals(domairdatectrl) && "2".equals(domaircityctrl)){
                    //整单管控机票政策
                    setPlaneWholeBillErrandPolicy(bodyDataJson,ctrlSettingObject,policyPassengers);
                }else{
                    //分行程管控机票政策
                    setPlaneErrandPolicy(bodyDataJson,journeyModelList,ctrlSettingObject);
                }

                // Whole-bill hotel policy needs both date and city control set to "2". Any other mix
                // builds one policy per journey.
                if("2".equals(hoteldatectrl) && "2".equals(hotelcityctrl)){
                    //整单管控酒店政策
                    setHotelWholeBillErrandPolicy(bodyDataJson,ctrlSettingObject,policyPassengers);
                }else{
                    //分行程管控酒店政策
                    setHotelErrandPolicy(bodyDataJson,journeyModelList,ctrlSettingObject);
                }
            }
        }

        //单据来源系统，写死为kingdee
        bodyDataJson.put("sourceType", "kingdee");
        //来源系统单据编号
        bodyDataJson.put("sourceKey", reqbill.getBillNo());
        //填单人工号
        bodyDataJson.put("applyEmpNum", reqbill.getCreatEmpNum());
        //申请人工号
        bodyDataJson.put("errandEmpNum", reqbill.getApplyEmpNum());
        //行程类型：INLAND国内行程；ABROAD国际行程
        //固定为国内行程
        bodyDataJson.put("journeyType", "INLAND");
        //出差事由
        bodyDataJson.put("reason", reqbill.getDesc());
        //行程信息json数组
        bodyDataJson.put("journeyInfos", journeyInfos);
        //是否允许修改同行人，"modify"允许修改，null不允许
        bodyDataJson.put("isCanModify","modify");
        // 按配置传费用所属公司：0费用承担公司，1申请公司，2不传
        Map<String, String> tripInfoDynamic = TripCommonUtil.getTripServiceInfo(Supplier.ZHONGXING.name());
        String synBillSettleType;
        // syncreqbillsettleorg picks the corporation fields: "0" sends the cost-bearing company
        // and "1" the applying company. A value of "2", a missing value, a missing service-info
        // map or any other value leaves both fields out.
        if(tripInfoDynamic != null && (synBillSettleType = tripInfoDynamic.get("syncreqbillsettleorg")) != null && !synBillSettleType.equals("2")){
            if(synBillSettleType.equals("0")){
                bodyDataJson.put("corporation", reqbill.getCostCompanyId());
                bodyDataJson.put("corporationName", reqbill.getCostCompany());
            }else if(synBillSettleType.equals("1")){
                bodyDataJson.put("corporation", reqbill.getCompanyId());
                bodyDataJson.put("corporationName", reqbill.getCompany());
            }
        }

        return bodyDataJson;
    }

    /**
     * Collects the travellers of all journeys keyed by employee number, so a person on several
     * journeys appears once. When one number carries different names, the name read last wins.
     * Output order follows HashSet iteration, not journey order. Each person goes into
     * companionInfos as an EMPLOYEE and into policyPassengers with only the name.
     */
    private void setCompanionInfos(JSONObject bodyDataJson,List<JourneyModel> journeyModelList,JSONArray policyPassengers){
        //把行程同行人信息提取出来做一个去重操作
        JSONArray companionInfoArray = new JSONArray();
        Set<String> travelerNum = new HashSet<>();
        Map<String, String> companionInfoMap = new HashMap<>();
        for (JourneyModel journey : journeyModelList) {
            Set<DynamicObject> journeytraverlers = journey.getTravelers();
            for (DynamicObject journeytraverler : journeytraverlers) {
                String number = journeytraverler.getString("number");
                String name = journeytraverler.getString("name");
                companionInfoMap.put(number, name);
                travelerNum.add(number);
            }
        }
        Iterator<String> it = travelerNum.iterator();
        while (it.hasNext()) {
            String key = it.next();
            JSONObject companionInfoObject = new JSONObject();
            JSONObject policyPassenger = new JSONObject();
            //员工类型：EMPLOYEE企业员工/EXTERNAL 外部员工
            companionInfoObject.put("personnelType", "EMPLOYEE");
            companionInfoObject.put("empNum", key);
            companionInfoObject.put("personnelName", companionInfoMap.get(key));
            policyPassenger.put("passengerName", companionInfoMap.get(key));
            companionInfoArray.add(companionInfoObject);
            policyPassengers.add(policyPassenger);
        }
        bodyDataJson.put("companionInfos", companionInfoArray);
    }

    /**
     * Builds a single hotel policy for the whole bill. Both the check-in and check-out windows
     * span firstStartDate to lastEndDate, the city list is cityStr, and the passengers are the
     * deduplicated travellers. The star range and room count come straight from the control
     * settings.
     */
    private void setHotelWholeBillErrandPolicy(JSONObject bodyDataJson,DynamicObject ctrlSettingObject,JSONArray policyPassengers){
        JSONArray hotelErrandPolicys = new JSONArray();
        JSONObject hotelErrandPolicy = new JSONObject();
        hotelErrandPolicy.put("type", "HOTEL");
        hotelErrandPolicy.put("checkinDateStart", firstStartDate);
        hotelErrandPolicy.put("checkinDateEnd", lastEndDate);
        hotelErrandPolicy.put("checkoutDateStart", firstStartDate);
        hotelErrandPolicy.put("checkoutDateEnd", lastEndDate);
        hotelErrandPolicy.put("toCityNames", cityStr);
        //最小星级
        hotelErrandPolicy.put("minStar", ctrlSettingObject.getInt("mixstarclass"));
        //最大星级
        hotelErrandPolicy.put("maxStar", ctrlSettingObject.getInt("maxstarclass"));
        //间数
        hotelErrandPolicy.put("roomCount", ctrlSettingObject.getInt("dayroomcount"));
        hotelErrandPolicy.put("passengers", policyPassengers);
        hotelErrandPolicys.add(hotelErrandPolicy);
        bodyDataJson.put("hotelErrandPolicys", hotelErrandPolicys);
    }

    /**
     * Builds a single flight policy for the whole bill, using the same span for take-off and
     * return and cityStr as both the origin and the destination list.
     */
    private void setPlaneWholeBillErrandPolicy(JSONObject bodyDataJson,DynamicObject ctrlSettingObject,JSONArray policyPassengers){
        JSONArray airErrandPolicys = new JSONArray();
        JSONObject airErrandPolicy = new JSONObject();
        airErrandPolicy.put("type", "DOMAIR");
        //机票折扣
        BigDecimal discount = ctrlSettingObject.getBigDecimal("domairdiscountctrl").multiply(new BigDecimal(10));
        airErrandPolicy.put("discount", discount.intValue());
        //OW单程;RT往返;
        airErrandPolicy.put("flightType", ("1".equals(ctrlSettingObject.getString("domairroundtripctrl")) ? "OW" : "RT"));
        airErrandPolicy.put("takeoffDateStart", firstStartDate);
        airErrandPolicy.put("takeoffDateEnd", lastEndDate);
        airErrandPolicy.put("returnDateStart", firstStartDate);
        airErrandPolicy.put("returnDateEnd", lastEndDate);
        airErrandPolicy.put("fromCityNames", cityStr);
        airErrandPolicy.put("toCityNames", cityStr);
        airErrandPolicy.put("passengers", policyPassengers);
        airErrandPolicys.add(airErrandPolicy);
        bodyDataJson.put("airErrandPolicys", airErrandPolicys);
    }

    /**
     * Builds one flight policy per journey, each listing that journey's travellers by name without
     * deduplication across journeys.
     */
    private void setPlaneErrandPolicy(JSONObject bodyDataJson,List<JourneyModel> journeyModelList,DynamicObject ctrlSettingObject){
        JSONArray airErrandPolicys = new JSONArray();
        for (JourneyModel journey : journeyModelList) {
            Set<DynamicObject> journeytraverlers = journey.getTravelers();
            JSONObject airErrandPolicy = new JSONObject();
            JSONArray passengers = new JSONArray();
            for (DynamicObject journeytraverler : journeytraverlers) {
                JSONObject passenger = new JSONObject();
                String name = journeytraverler.getString("name");
                passenger.put("passengerName", name);
                passengers.add(passenger);
            }
            airErrandPolicy.put("type", "DOMAIR");
            BigDecimal discount = ctrlSettingObject.getBigDecimal("domairdiscountctrl").multiply(new BigDecimal(10));
            airErrandPolicy.put("discount", discount.intValue());
            //OW单程;RT往返;
            airErrandPolicy.put("flightType", ("1".equals(ctrlSettingObject.getString("domairroundtripctrl")) ? "OW" : "RT"));
            // Date mode "1" uses this journey's own dates and "2" the bill-wide span; any other
            // value leaves the date keys out.
            if("1".equals(domairdatectrl)){
                String startDate = journey.getStartDate().toString().substring(0,10);
                String endDate = journey.getEndDate().toString().substring(0,10);
                airErrandPolicy.put("takeoffDateStart", startDate);
                airErrandPolicy.put("takeoffDateEnd", endDate);
                airErrandPolicy.put("returnDateStart", startDate);
                airErrandPolicy.put("returnDateEnd", endDate);
            }else if("2".equals(domairdatectrl)){
                airErrandPolicy.put("takeoffDateStart", firstStartDate);
                airErrandPolicy.put("takeoffDateEnd", lastEndDate);
                airErrandPolicy.put("returnDateStart", firstStartDate);
                airErrandPolicy.put("returnDateEnd", lastEndDate);
            }
            // City mode "1" uses this journey's cities and "2" the bill-wide list; any other value
            // leaves the city keys out.
            if("1".equals(domaircityctrl)){
                airErrandPolicy.put("fromCityNames", journey.getFromCity());
                airErrandPolicy.put("toCityNames", journey.getToCity());
            }else if("2".equals(domaircityctrl)){
                airErrandPolicy.put("fromCityNames", cityStr);
                airErrandPolicy.put("toCityNames", cityStr);
            }
            airErrandPolicy.put("passengers", passengers);
            airErrandPolicys.add(airErrandPolicy);
            // The same array is stored again on every pass, so after the loop the key holds all
            // the policies. With no journeys, the key is never written.
            bodyDataJson.put("airErrandPolicys", airErrandPolicys);
        }
    }

    /**
     * Builds one hotel policy per journey in the same way as the per-journey flight policy, but
     * with check-in and check-out windows. Unlike the flight version, it always writes the
     * hotelErrandPolicys key, even as an empty array.
     */
    private void setHotelErrandPolicy(JSONObject bodyDataJson,List<JourneyModel> journeyModelList,DynamicObject ctrlSettingObject){
        JSONArray hotelErrandPolicys = new JSONArray();
        for (JourneyModel journey : journeyModelList) {
            Set<DynamicObject> journeytraverlers = journey.getTravelers();
            JSONObject hotelErrandPolicy = new JSONObject();
            JSONArray passengers = new JSONArray();
            for (DynamicObject journeytraverler : journeytraverlers) {
                JSONObject passenger = new JSONObject();
                String name = journeytraverler.getString("name");
                passenger.put("passengerName", name);
                passengers.add(passenger);
            }
            hotelErrandPolicy.put("type", "HOTEL");
            if("1".equals(hoteldatectrl)){
                String startDate = journey.getStartDate().toString().substring(0,10);
                String endDate = journey.getEndDate().toString().substring(0,10);
                hotelErrandPolicy.put("checkinDateStart", startDate);
                hotelErrandPolicy.put("checkinDateEnd", endDate);
                hotelErrandPolicy.put("checkoutDateStart", startDate);
                hotelErrandPolicy.put("checkoutDateEnd", endDate);
            }else if("2".equals(hoteldatectrl)){
                hotelErrandPolicy.put("checkinDateStart", firstStartDate);
                hotelErrandPolicy.put("checkinDateEnd", lastEndDate);
                hotelErrandPolicy.put("checkoutDateStart", firstStartDate);
                hotelErrandPolicy.put("checkoutDateEnd", lastEndDate);
            }
            if("1".equals(hotelcityctrl)){
                hotelErrandPolicy.put("toCityNames", journey.getToCity());
            }else if("2".equals(hotelcityctrl)){
                hotelErrandPolicy.put("toCityNames", cityStr);
            }
            //最小星级
            hotelErrandPolicy.put("minStar", ctrlSettingObject.getInt("mixstarclass"));
            //最大星级
            hotelErrandPolicy.put("maxStar", ctrlSettingObject.getInt("maxstarclass"));
            //间数
            hotelErrandPolicy.put("roomCount", ctrlSettingObject.getInt("dayroomcount"));
            hotelErrandPolicy.put("passengers", passengers);
            hotelErrandPolicys.add(hotelErrandPolicy);
        }
        bodyDataJson.put("hotelErrandPolicys", hotelErrandPolicys);
    }

    /**
     * 配置项转为对方的值
     */
    private String convertZTETrafficTool(Object tool) {
        // Maps the internal traffic tool codes to the supplier's words: 1 plane, 2 train, 3 bus, 4
        // boat, 5 and 6 other. Null and any other code become plane.
        if (null == tool) {
            return "plane";
        }
        String result = null;
        switch (tool.toString()) {
            case "1":
                result = "plane";
                break;
            case "2":
                result = "train";
                break;
            case "3":
                result = "bus";
                break;
            case "4":
                result = "boat";
                break;
            case "5":
            case "6":
                result = "other";
                break;
            default:
                result = "plane";
                break;
        }
        return result;
    }

    @Override
    protected String batPushProcess(Object value) {
        if (value == null) {
            return null;
        }
        // isCtrl was set by convertPushBill on this instance, so the method name follows whether
        // that body carries policies.
        String method = "errand.createbill";
        Map<String, String> ZTE_login_info = TripCommonUtil.getTripServiceInfo(supplier());
        String kingdee_user_name = ZTE_login_info.get("appkey");
        String kingdee_user_key = ZTE_login_info.get("appsecurity");
        //有管控设置时走带出差政策的接口
        if(isCtrl){
            method = "errand.createbillwitherrandpolicy";
        }
        // The password is the uppercase MD5 of appkey, method, appsecurity and this timestamp
        // joined together. The same timestamp string is also sent as currentTime.
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        ArrayList<NameValuePair> body_params = new ArrayList<>();
        body_params.add(new BasicNameValuePair("userName", kingdee_user_name));
        body_params.add(new BasicNameValuePair("currentTime", currentTime));
        String password = CommonServiceHelper.getMD5(kingdee_user_name + method + kingdee_user_key + currentTime).toUpperCase();
        body_params.add(new BasicNameValuePair("password", password));
        body_params.add(new BasicNameValuePair("format", "json"));
        body_params.add(new BasicNameValuePair("method", method));
        logger.info("商旅集成,中兴出差申请单,body_params: " + body_params);
        String data = "";
        // Round-trips the value through JSON to get a JSONObject for serialising and logging.
        JSONObject bodyDataJson = JSON.parseObject(JSON.toJSONString(value));
        try {
            // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead
            // of as $ref markers, which matters because the whole-bill policies share one
            // passengers array. The text is then URL-encoded as UTF-8 for the data parameter.
            String dataJson = JSON.toJSONString(bodyDataJson, SerializerFeature.DisableCircularReferenceDetect);
            data = URLEncoder.encode(dataJson, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            logger.error("商旅集成,中兴出差申请单,encode失败:",e);
            throw new RuntimeException(e);
        }
        body_params.add(new BasicNameValuePair("data", data));

        // The endpoint comes from the reservedfield1 entry of the supplier's service info.
        String url = ZTE_login_info.get("reservedfield1"); // post请求url
        tripSyncLogParam.setRequestdata(value);
        tripSyncLogParam.setRequesturl(url);
        Map<String, Object> resultMap = HttpServiceHelper.httpPost(url, body_params);
        tripSyncLogParam.setResponsedata(resultMap);
        // The response code is logged together with the request JSON and returned as a string,
        // e.g. 200 becomes "200".
        int resultCode = (int)resultMap.get("code");
        String resultMessage = (String)resultMap.get("message");
        logger.info(String.format("商旅集成,中兴出差申请单,requestJson: %s, resultCode: %s, resultMessage: %s", bodyDataJson.toJSONString(), resultCode, resultMessage));
        return String.valueOf(resultCode);
    }
}
