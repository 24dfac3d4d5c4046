/*
 * Gets and caches an access token for the supplier registered as CHAILVYIHAO. getCacheToken
 * returns the token held in the application cache under the given key; when that entry is blank it
 * calls getLoginToken and stores the result. getLoginToken reads the appkey and appsecurity
 * credentials from the supplier configuration and posts them to the configured token URL in a JSON
 * envelope with a timestamp request id. It reads access_token from the reply only on success. It
 * returns null when the configuration or URL is missing or the request raises KDBizException.
 */
package kd.fi.er.business.trip.supplier.travelno1.systemexternal;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

public class TravelNoOneSync {
    private static final Log logger = LogFactory.getLog(TravelNoOneSync.class);
    public TravelNoOneSync() {
    }
    /**
     * A null or empty cached value counts as missing. A failed login therefore stores null, and
     * the next call tries to log in again instead of reusing a bad token.
     */
    public static String getCacheToken(String key){
        String cacheToken = ErCommonUtils.getKeyValueFromAppCache(key, String.class);
        if(StringUtils.isBlank(cacheToken))
        {
            cacheToken = getLoginToken();
            ErCommonUtils.putKeyValueToAppCache(key, cacheToken);
        }
        return cacheToken;
    }
    /**
     * @Description: 获取登录token
     * @Return: String
     */
    public static String getLoginToken(){
        String token=null;
        //获取参数
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(Supplier.CHAILVYIHAO.name());

        // With no supplier configuration there is nothing to authenticate with, so null is
        // returned and no request is sent.
        if (supplierMap ==null || supplierMap.size() < 1) {
            return token;
        }
        // Both credentials must be present. If either is absent the method skips the request and
        // returns null.
        if(supplierMap.get("appkey") !=null && supplierMap.get("appsecurity") !=null){
            String tokenUrl= TripCommonUtil.getTravelNoOneApiUrl("tokenurlkey");

            if(StringUtils.isBlank(tokenUrl)){
                return token;
            }

            JSONObject postJson = new JSONObject();
            postJson.put("appid", supplierMap.get("appkey"));
            postJson.put("appsecret", supplierMap.get("appsecurity"));

            JSONObject postDataJson = new JSONObject();
            postDataJson.put("data",postJson);

            // The request id is the current time as a 17-digit string (year through milliseconds),
            // so two calls within the same millisecond share an id.
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String datestr = dataFormat.format(new Date());
            postDataJson.put("requestid",datestr);
            postDataJson.put("version","0.0.1");

            try {
                logger.info("商旅集成,差旅壹号获取登录tokenUrl:"+tokenUrl);

                String result = HttpServiceHelper.PostData(tokenUrl, postDataJson.toJSONString());
                logger.info("商旅集成,差旅壹号获取登录token结束:"+result);
                JSONObject jsonObject = JSONObject.parseObject(result);
                if(jsonObject !=null){
                    // A token is read only when errmsg equals the supplier's success text "成功",
                    // independent of the current locale. A missing errmsg means no token is read.
                    if("成功".equals(jsonObject.getString("errmsg"))){
                        JSONObject data = (JSONObject) jsonObject.get("data");
                        token=data.getString("access_token");
                    }
                }
            } catch (KDBizException e) {
                // Only KDBizException is handled here, leaving the token null. Any other runtime
                // exception propagates to getCacheToken and its caller.
                logger.info("差旅壹号获取token 请求异常：{}",e.getMessage());
            }

        }
        return token;
    }
}
