/*
 * Produces a DiDi login URL for the current user. getTripAuthToken signs the configured client
 * credentials together with the account id, tenant id, user id and a timestamp, and posts them to
 * the token endpoint. It returns the open_auth_token from a reply whose errno is "0", or null
 * otherwise. login appends that token as a query parameter to the configured login address.
 */
package kd.fi.er.business.trip.supplier.didi.invoke;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.service.function.AbstractLoginInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.common.ExternalConstants;

/**
 * 商旅集成，授权免登
 *
 */
public class DiDiTripAuthLoginInvoke extends AbstractLoginInvoke {

    private static Log logger = LogFactory.getLog(DiDiTripAuthLoginInvoke.class);

    private String getTripAuthToken() {
        String open_auth_token = null;
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(Supplier.DIDI.name());
        String client_id = supplierMap.get("appkey");
        String client_secret = supplierMap.get("appsecurity");
        HashMap<String, Object> signMap = new HashMap<>();
        signMap.put("client_id", client_id);
        signMap.put("client_secret", client_secret);
        signMap.put("out_company_id", RequestContext.get().getAccountId());
        signMap.put("out_company_name", RequestContext.get().getTenantId());
        signMap.put("auth_scope", "1|2|3");
        signMap.put("callback", "kingdee");
        signMap.put("out_member_id", String.valueOf(CommonServiceHelper.getCurrentUserID()));
        // Seconds since the epoch, by integer division: 12345678 ms becomes 12345.
        signMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String signKey = supplierMap.get("reservedfield1");
        // The signature covers every entry of signMap, including client_secret, with
        // reservedfield1 as the key; sign is added afterwards, so it is not part of what is
        // signed.
        String authSign = DiDiServiceUtil.genSign(signMap, signKey);
        JSONObject authObj = new JSONObject(signMap);
        authObj.put("sign", authSign);
        authObj.remove("sign_key");
        // 日志中不输出密钥
        JSONObject logObj = new JSONObject(new HashMap<>(authObj));
        logObj.remove("client_secret");
        logger.info("商旅集成, 获取授权登录open_auth_token,上送数据%s" + logObj);
        String result = HttpServiceHelper.PostData((String)ExternalConstants.DIDIURLMAP.get("openAuthTokenKey"), authObj.toString());
        JSONObject resultJsonObject = JSONObject.parseObject(result);
        logger.info("商旅集成, 获取授权登录open_auth_token" + resultJsonObject);
        // Any other errno, or a reply that parses to null, makes the method return null.
        if (resultJsonObject != null && "0".equals(resultJsonObject.getString("errno"))) {
            JSONObject data = (JSONObject)resultJsonObject.get("data");
            //返回授权令牌
            open_auth_token = data.getString("open_auth_token");
            return open_auth_token;
        }
        return null;
    }

    @Override
    public String login() {//返回字符串
        String open_auth_token = getTripAuthToken();
        StringBuilder urlBuilder = new StringBuilder((String)ExternalConstants.DIDIURLMAP.get("openAuthLoginKey"));
        // If no token was obtained, StringBuilder appends the text null as the parameter value.
        urlBuilder.append("?open_auth_token=").append(open_auth_token);
        return urlBuilder.toString();
    }

    @Override
    protected void process(String loginString) {

    }

}
