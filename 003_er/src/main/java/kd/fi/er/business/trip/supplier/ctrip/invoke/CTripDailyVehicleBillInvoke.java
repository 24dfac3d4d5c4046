/*
 * Builds and pushes a vehicle-use application to the supplier's approval endpoint. convert decides
 * whether a push happens: it always does when a bill pk is set, and otherwise only when the
 * syncStatus parameter is "1". convertPushBill turns the bill model into the request body, with
 * the applicant, plus the creator when different, as passengers, the main city, the date range,
 * the vehicle count and a SkipFields value. That value comes from the company's trip control
 * settings through getTripSetting. batPushProcess wraps and posts the body, logs it without Auth,
 * and returns "200" only when the reply reports success.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.model.DailyVehicleBillModel;
import kd.fi.er.business.trip.service.function.AbstractDailyVehicleBillInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.util.TripCityUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 商旅集成,携程用车申请单,推送
 *
 */
public class CTripDailyVehicleBillInvoke extends AbstractDailyVehicleBillInvoke<JSONObject> {

    /**
     * A non-null pk puts convert into single-bill mode, which skips the syncStatus check.
     */
    public CTripDailyVehicleBillInvoke(Object pk) {

        super(pk);
    }

    public CTripDailyVehicleBillInvoke() {
    }

    @Override
    protected String supplier() {
        return Supplier.XIECHENG.name();
    }

    private static final Log logger = LogFactory.getLog(CTripDailyVehicleBillInvoke.class);
    private static final String SUCCESS = "Success";

    @Override
    protected JSONObject convert(Object value) {
        if (pk != null) {
            logger.info("商旅集成,携程用车申请单,单据billid为:" + pk);
            return convertPushBill(value);
        } else {
            // Without a pk, the push happens only for syncStatus "1"; any other value returns
            // null, which batPushProcess treats as nothing to send.
            String syncStatus = (String) this.getParams().get("syncStatus");
            logger.info("商旅集成,携程用车申请单,同步的状态有:1_推送单据,当前状态为:" + syncStatus);
            switch (syncStatus) {
                case "1":
                    return convertPushBill(value);
                default:
                    return null;
            }
        }
    }

    @Override
    protected String batPushProcess(Object value) {
        if (value == null) {
            return null;
        }
        JSONObject t = (JSONObject) value;

        JSONObject requestJson = new JSONObject();
        // The approval body is nested under a "request" key; the logged copy is the inner object
        // without Auth.
        requestJson.put("request", t);

        // DisableCircularReferenceDetect makes fastjson write repeated object references in full
        // instead of as $ref markers.
        String jsonStr = JSON.toJSONString(requestJson, SerializerFeature.DisableCircularReferenceDetect);
        String url = "https://ct.ctrip.com/switchapi/approval.svc/rest/setapproval";
        JSONObject logJson = t.clone();
        logJson.remove("Auth");
        tripSyncLogParam.setRequestdata(logJson);
        tripSyncLogParam.setRequesturl(url);
        String result = HttpServiceHelper.PostData(url, jsonStr);
        tripSyncLogParam.setResponsedata(result);
        logger.info("商旅集成,携程用车申请单,requestJson" + jsonStr + ",responseJson:" + result);
        JSONObject jsonObject = JSONObject.parseObject(result);
        if (jsonObject != null) {
            JSONObject ApprovalJson = jsonObject.getJSONObject("SetApprovalResult");
            JSONObject status = ApprovalJson == null ? null : ApprovalJson.getJSONObject("Status");
            // A missing SetApprovalResult, Status or Success, a Success value of false, or an
            // unparseable response, returns null, meaning the push failed.
            if (status != null && Boolean.TRUE.equals(status.getBoolean(SUCCESS))) {
                return "200";
            }
        }
        return null;
    }

    protected JSONObject convertPushBill(Object info) {
        logger.info("商旅集成,携程用车申请单,pushConvert");
        DailyVehicleBillModel reqbill = (DailyVehicleBillModel) info;
        JSONObject bodyDataJson = new JSONObject();
        JSONArray CarQuickEndorsementDetails = new JSONArray();

        // passengerSet holds Name and EID and is only logged; the EID-only and Name-only sets feed
        // PassengerList depending on the control setting.
        Set<JSONObject> passengerSet = new HashSet<>();
        Set<JSONObject> passengerNumSet = new HashSet<>();
        Set<JSONObject> passengerNameSet = new HashSet<>();
        String employeeID = reqbill.getApplyEmpNum();

        JSONObject passengerOb1 = new JSONObject();
        JSONObject passengerNumOb1 = new JSONObject();
        JSONObject passengerNameOb1 = new JSONObject();
        passengerOb1.put("Name", reqbill.getApplyEmpName());
        passengerOb1.put("EID", reqbill.getApplyEmpNum());
        passengerNameOb1.put("Name", reqbill.getApplyEmpName());
        passengerNumOb1.put("EID", reqbill.getApplyEmpNum());
        passengerSet.add(passengerOb1);
        passengerNumSet.add(passengerNumOb1);
        passengerNameSet.add(passengerNameOb1);

        // When the creator differs from the applicant, the creator is added as a second passenger,
        // and employeeID becomes both numbers joined by a comma, e.g. "E1,E2".
        if (!reqbill.getApplyEmpNum().equals(reqbill.getCreatEmpNum())) {

            JSONObject passengerOb2 = new JSONObject();
            JSONObject passengerNumOb2 = new JSONObject();
            JSONObject passengerNameOb2 = new JSONObject();
            passengerOb2.put("Name", reqbill.getCreatEmpName());
            passengerOb2.put("EID", reqbill.getCreatEmpNum());

            passengerNameOb2.put("Name", reqbill.getCreatEmpName());
            passengerNumOb2.put("EID", reqbill.getCreatEmpNum());

            passengerSet.add(passengerOb2);
            passengerNumSet.add(passengerNumOb2);
            passengerNameSet.add(passengerNameOb2);

            employeeID = employeeID + "," + reqbill.getCreatEmpNum();
        }
        //主要用车城市
        Set<Long> admindivisionIDs = new HashSet<Long>(1);
        admindivisionIDs.add(reqbill.getVehiclecity());
        // Only the second set from getCityCodeAndIds is used; it is joined with commas, e.g.
        // {"101","102"} gives "101,102", in HashSet order.
        List<Set<String>> citylist = TripCityUtil.getCityCodeAndIds(admindivisionIDs);
        Set<String> cityIds = citylist.get(1);
        String cityIdsStr = org.apache.commons.lang.StringUtils.join(cityIds.toArray(), ",");

        logger.info("商旅集成,携程用车申请单,passengerSet:" + passengerSet + passengerNumSet);

        Map<String, Object> tripControlSettingMap = new HashMap<String, Object>();
        tripControlSettingMap = getTripSetting(tripControlSettingMap, reqbill.getCompanyId());
        DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");

        JSONObject CarQuickEndorsementDetail = new JSONObject();
        CarQuickEndorsementDetail.put("ProductType", "10");
        CarQuickEndorsementDetail.put("Cities", cityIdsStr);// 主要用车城市ID
        CarQuickEndorsementDetail.put("BeginUseDate", TripCommonUtil.date2TimeStamp(reqbill.getStartdate(), "yyyy-MM-dd"));
        CarQuickEndorsementDetail.put("EndUseDate", TripCommonUtil.date2TimeStamp(reqbill.getEnddate(), "yyyy-MM-dd"));
        CarQuickEndorsementDetail.put("EffectivenessAmount", reqbill.getVehiclenumber());
        // tripCtrlObject is present only when getTripSetting also stored carSkipFields, so the
        // unboxing below has a value.
        if (tripCtrlObject != null) {
            Integer carSkipFields = (Integer) tripControlSettingMap.get("carSkipFields");
            String carPeopleCtr = tripCtrlObject.getString("cartrippeoplectrl");//用车人
            // Setting "1" sends EIDs, "0" sends names, and "2" sends names and adds 1 to
            // SkipFields, e.g. 2046 becomes 2047 when neither car rule is enabled; other values
            // send no PassengerList.
            if (StringUtils.isNotEmpty(carPeopleCtr)) {
                if ("1".equals(carPeopleCtr)) {
                    // Set.toString joins each JSONObject's JSON text inside brackets, which
                    // JSONArray.parse reads back as an array; the passenger order follows the
                    // HashSet.
                    CarQuickEndorsementDetail.put("PassengerList", JSONArray.parse(passengerNumSet.toString()));
                }
                if ("0".equals(carPeopleCtr)) {
                    CarQuickEndorsementDetail.put("PassengerList", JSONArray.parse(passengerNameSet.toString()));
                }
                if ("2".equals(carPeopleCtr)) {
                    CarQuickEndorsementDetail.put("PassengerList", JSONArray.parse(passengerNameSet.toString()));
                    carSkipFields = carSkipFields + 1;
                }
            }
            CarQuickEndorsementDetail.put("SkipFields", carSkipFields);
        } else {
            // Without control settings the starting car value 2046 is sent unchanged.
            CarQuickEndorsementDetail.put("SkipFields", 2046);
        }

        CarQuickEndorsementDetails.add(CarQuickEndorsementDetail);
        // The cost company goes to the supplier as the extend field CostCenter1.
        JSONObject extendField = new JSONObject();
        extendField.put("FieldName", "CostCenter1");
        extendField.put("FieldValue", reqbill.getCostCompany());
        extendField.put("FieldType", "String");
        JSONArray extendFieldList = new JSONArray();
        extendFieldList.add(extendField);

        JSONObject auth = null;
        try {
            // If fetching the authentication fails, the log gets the ticket URL and status B, and
            // a new KDBizException carrying the original message is thrown, so no body is
            // returned.
            auth = CorpSync.getAuthentification();
            bodyDataJson.put("Auth", auth);
        } catch (KDBizException e) {
            String url = "https://ct.ctrip.com/SwitchAPI/Order/Ticket";
            tripSyncLogParam.setRequesturl(url);
            tripSyncLogParam.setStatus("B");
            throw new KDBizException(new ErrorCode("doPost", String.format("%1$s%2$s", ResManager.loadKDString("执行请求过程中出现异常。", "CTripDailyVehicleBillInvoke_0", "fi-er-business", new Object[0]), e)), new Object[0]);
        }
        bodyDataJson.put("EmployeeID", employeeID);// 申请人员工ID，可以是多个，用逗号分隔
        bodyDataJson.put("ApprovalNumber", reqbill.getBillNo());
        bodyDataJson.put("Status", 1);
        bodyDataJson.put("CarQuickEndorsementDetails", CarQuickEndorsementDetails);
        bodyDataJson.put("ExtendFieldList", extendFieldList);
        logger.info("商旅集成,携程用车申请单,bodyDataJson:" + bodyDataJson);
        return bodyDataJson;
    }

    /**
     * Fills and returns the caller's map; it stays empty when orgId is null or no settings exist
     * for this supplier, and convertPushBill reads only tripCtrlObject and carSkipFields from it.
     */
    private Map<String, Object> getTripSetting(Map<String, Object> tripControlSettingMap, Long orgId) {
        if (orgId != null) {
            //查询商旅系统控制类型
            DynamicObject tripCtrlObject = TripCommonUtil.getTripControlSettings(orgId, this.supplier());
            if (tripCtrlObject != null) {
                logger.info("商旅集成,携程用车申请单,tripCtrlObject != null");

                int flightSkipFields = 64991;   //国内机票
                int hotelSkipFields = 16367;    //国内酒店
                int carSkipFields = 2046;   //国内用车

                // 机票公共控制策略
                flightSkipFields = flightSkipFields - 8;

                String datectrl = tripCtrlObject.getString("domairdatectrl");   //启用国内机票时间规则
                // Each rule counts as enabled for any value other than "0", including null.
                if (!"0".equals(datectrl)) {
                    flightSkipFields = flightSkipFields - 2 - 4 - 128 - 256;
                }
                String cityctrl = tripCtrlObject.getString("domaircityctrl");   //启用国内城市规则
                if (!"0".equals(cityctrl)) {
                    flightSkipFields = flightSkipFields - 16 - 1024;
                }

                // 酒店公共控制策略
                String hoteldatectrl = tripCtrlObject.getString("hoteldatectrl");   //启用酒店时间规则
                if (!"0".equals(hoteldatectrl)) {
                    // With both hotel rules enabled: 16367 minus 15 gives 16352, minus 32 gives
                    // 16320, and the unconditional 4096, 512 and 1024 below bring it to 10688.
                    hotelSkipFields = hotelSkipFields - 1 - 2 - 4 - 8;
                }
                String hotelcityctrl = tripCtrlObject.getString("hotelcityctrl");   //启用酒店城市筛选
                if (!"0".equals(hotelcityctrl)) {
                    hotelSkipFields = hotelSkipFields - 32;
                }
                hotelSkipFields = hotelSkipFields - 4096;
                hotelSkipFields = hotelSkipFields - 512;
                hotelSkipFields = hotelSkipFields - 1024;

                // 用车公共控制策略
                String carcityctrl = tripCtrlObject.getString("carcityctrl");   //启用用车城市筛选
                if (!"0".equals(carcityctrl)) {
                    // With both car rules enabled: 2046 minus 2 gives 2044, then minus 24 gives
                    // 2020.
                    carSkipFields = carSkipFields - 2;
                }
                String cardatectrl = tripCtrlObject.getString("cardatectrl");   //启用用车时间规则
                if (!"0".equals(cardatectrl)) {
                    carSkipFields = carSkipFields - 8 - 16;
                }

                tripControlSettingMap.put("orgId", orgId);
                tripControlSettingMap.put("tripCtrlObject", tripCtrlObject);
                tripControlSettingMap.put("flightSkipFields", flightSkipFields);
                tripControlSettingMap.put("hotelSkipFields", hotelSkipFields);
                tripControlSettingMap.put("carSkipFields", carSkipFields);
            }
        }
        return tripControlSettingMap;
    }
}
