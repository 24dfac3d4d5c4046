/*
 * Pushes organisation or user data to the supplier's HTTP endpoint as a signed form post and
 * records each push in a sync log entry. The endpoint, account name and signing key come from the
 * supplier's service settings. The signature combines these with the method name and the current
 * time. A separate helper splits a JSON array into numbered groups of a fixed size.
 */
package kd.fi.er.business.trip.supplier.zte.systemexternal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @description :
 *              商旅集成, 中兴
 *              工具类
 */
public class ETripServiceUtil {

    private static Log logger = LogFactory.getLog(ETripServiceUtil.class);

    /**
     * 推送人员或组织信息
     * @param supplier : 供应商标识
     */
    public static String syncPushOrgOrUserDataToZTE(JSONArray orgDataJson, String supplier, String method, TripSyncLogParam tripSyncLogParam, List<TripSyncLogParam> tripSyncLogParamList){
        // Performs the same push without the extra log reference, so only tripSyncLogParamList
        // receives the entry.
        return syncPushOrgOrUserDataToZTE(orgDataJson,supplier,method,tripSyncLogParam,tripSyncLogParamList,null);
    }

    public static String syncPushOrgOrUserDataToZTE(JSONArray orgDataJson, String supplier, String method,TripSyncLogParam tripSyncLogParam,List<TripSyncLogParam> tripSyncLogParamList, RefObject<List<TripSyncLogParam>> refLogList) {
        try {
            // In the supplier settings, reservedfield1 holds the endpoint URL, appkey holds the
            // user name and appsecurity holds the signing key.
            Map<String,String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier);
            String beeUrl = supplierMap.get("reservedfield1");
            String userName = supplierMap.get("appkey");
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String userKey = supplierMap.get("appsecurity");
            // The password is the upper-case MD5 of userName, method, key and timestamp joined in
            // that order. The timestamp is also sent on its own, so the format above and this
            // order both shape the signature.
            String password = CommonServiceHelper.getMD5(userName+method+userKey+ currentTime).toUpperCase();
            //表单数据参数
            ArrayList<NameValuePair> body_params = new ArrayList<>();
            body_params.add(new BasicNameValuePair("userName", userName));
            body_params.add(new BasicNameValuePair("currentTime", currentTime));
            body_params.add(new BasicNameValuePair("password",password));
            body_params.add(new BasicNameValuePair("format", "json"));
            body_params.add(new BasicNameValuePair("method", method));
            // The JSON payload is URL-encoded as UTF-8 before it goes into the form, and an
            // encoding failure is rethrown below as a RuntimeException.
            body_params.add(new BasicNameValuePair("data", URLEncoder.encode(orgDataJson.toJSONString(), "UTF-8")));
            // Each push fills its own clone of the template entry with the URL, request and
            // response.
            TripSyncLogParam currentLog = tripSyncLogParam.clone();
            currentLog.setRequesturl(beeUrl);
            currentLog.setRequestdata(orgDataJson);
            Map<String, Object> resultMap = HttpServiceHelper.httpPostRetry(beeUrl, body_params, 1000000);
            currentLog.setResponsedata(resultMap);
            // If the reply has no code key, String.valueOf turns the null into the text "null",
            // which then counts as a failure below.
            String code = String.valueOf(resultMap.get("code"));
            if(!"200".equals(String.valueOf(code))){
                // Any reply code other than "200" marks the entry with status B; otherwise the
                // status stays as cloned.
                currentLog.setStatus("B");
            }
            // The entry is added to the list on every call, whether the push succeeded or not, and
            // is also added to refLogList when one is given.
            tripSyncLogParamList.add(currentLog);
            if(refLogList != null){
                refLogList.getValue().add(currentLog);
            }
            logger.info("商旅集成,中兴人员或组织,"+method+",返回信息:"+resultMap.get("message"));
            // Returns the reply code as text, for example "200".
            return code;
        } catch (UnsupportedEncodingException e) {
            logger.error("商旅集成,中兴人员或组织,"+method+",encode失败:",e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 数组按每组数量分组转换为Map
     */
    public static Map groupPostDataMap(JSONArray value, int defaultValueCount) {
        // The map gets one more group than the whole-number quotient. For 5 items and a count of
        // 2, size is 3, giving groups 0:[0,1], 1:[2,3] and 2:[4]. For 4 items, size is also 3 and
        // group 2 stays empty. A count of 0 throws ArithmeticException.
        int size = value.size()/defaultValueCount + 1;
        Map<Integer,List<JSONObject>> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            map.put(i,new ArrayList<>(defaultValueCount));
        }
        for (int i = 0; i < value.size(); i++) {
            // Integer division puts item i in group i / count, so groups fill in order and keep
            // the array's order.
            int index = i / defaultValueCount;
            map.get(index).add(value.getJSONObject(i));
        }
        return map;
    }
}
