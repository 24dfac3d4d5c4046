/*
 * Builds a single-sign-on URL for the travel supplier and opens it in the calling form view. login
 * reads the supplier's settings and a token cached under a key made from the current date and
 * hour. getSSOSignUrl then asks getTicket for a login ticket over HTTP and appends the ticket, a
 * business-type code, the app id and either the apply bill number or an overtime vehicle setting.
 * getTicket clears and reloads the cached token when the server reports it expired. process shows
 * a loading message on non-PC clients and opens the URL that login produced.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.service.function.AbstractLoginInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TravelNoOneSync;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.CarTypeEnum;
import kd.fi.er.common.ExternalConstants;

public class TTripLoginInvoke extends AbstractLoginInvoke {

    private static final Log logger = LogFactory.getLog(TTripLoginInvoke.class);
    /**
     * getTicket compares each ticket response's errcode with this value to decide whether to drop
     * the cached token and retry.
     */
    private String TOKEN_EXPIRES_CODE = "40002";    // 登录令牌过期Code

    public TTripLoginInvoke() {
        super();
    }

    public TTripLoginInvoke(Map<String, Object> param) {
        super(param);
    }

    @Override
    public String login() {
        // Supplier settings are read by key: reservedfield3 is the URL head, appkey the app id,
        // reservedfield4 the skin id and reservedfield5 the system id sent when requesting a
        // ticket.
        Map<String, String> bizInfoMap = TripCommonUtil.getTripServiceInfo(Supplier.CHAILVYIHAO.name());
        // 按日期和小时缓存Token
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateNowStr = sdf.format(new Date());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The hour is appended without padding (0 to 23), so the key changes every hour and a
        // different cached token is looked up. getTicket rebuilds this exact key, so both formats
        // must stay the same.
        String currentTime = "TTRIPLOGINTOKEN" + dateNowStr + hour;
        String token = TravelNoOneSync.getCacheToken(currentTime);

        String url = getSSOSignUrl(bizInfoMap, token);
        logger.info("商旅集成,差旅壹号登录,loginUrl:" + url);
        // Empty when getTicket returned no ticket, because getSSOSignUrl only fills the URL on
        // success.
        return url;
    }

    // SSO 免登Url
    private String getSSOSignUrl(Map<String, String> bizInfoMap, String token) {
        String ssologinurlhead = bizInfoMap.get("reservedfield3");
        // The head is the configured base address followed by the SSO path taken from
        // TRAVELNOONEURLMAP.
        ssologinurlhead += ExternalConstants.TRAVELNOONEURLMAP.get("ssoLoginKey");
        StringBuilder ssoUrlBuilder = new StringBuilder(ssologinurlhead);
        // getTicket returns an empty map on any failure, so the check below leaves ssoUrl empty in
        // that case.
        Map<String, Object> returnDataMap = getTicket(token, bizInfoMap);
        String ssoUrl = "";
        if(returnDataMap != null && returnDataMap.size() > 0){
            logger.info("商旅集成,差旅壹号登录,ssologinurlhead:" + ssologinurlhead);
            String ticket = (String)returnDataMap.get("ticket");
            ssoUrlBuilder.append("?ticket=").append(ticket)
                    .append("&type=").append(getBusinessType(String.valueOf(param.get("businessType")), (Boolean)param.get("isPC")))
                    .append("&appid=").append(bizInfoMap.get("appkey"));
            // A non-empty applyBillNumber is sent as applyId. Otherwise the URL falls back to an
            // enabled overtime vehicle setting for this supplier.
            if (null != param.get("applyBillNumber") && !param.get("applyBillNumber").toString().isEmpty()) {
                ssoUrlBuilder.append("&applyId=").append(param.get("applyBillNumber"));
            } else {
                QFilter qA = new QFilter("enable","=","1");
                QFilter qC = new QFilter("vehicletype","=",CarTypeEnum.OVERTIME.getCode());
                QFilter qD = new QFilter("server","=",Supplier.CHAILVYIHAO.name());
                // Reads from cache the enabled er_trip_vehicle_setting whose vehicle type is
                // OVERTIME and whose server is this supplier. If none is found, no applyLevelOne
                // parameters are added.
                DynamicObject dynamice = BusinessDataServiceHelper.loadSingleFromCache("er_trip_vehicle_setting", "number,name,vehicletype", new QFilter[] { qA, qC, qD });
                if (null!=dynamice) {
                    ssoUrlBuilder.append("&applyLevelOneNo=").append(dynamice.getString("number"))
                            .append("&applyLevelOne=").append(dynamice.getString("name"));
                }
            }
            ssoUrl = ssoUrlBuilder.toString();
            logger.info("商旅集成,差旅壹号登录,SSOLoginUrl:" + ssoUrl);
        }
        return ssoUrl;
    }

    // 获取H5 免登Url
    private String getH5SignUrl(Map<String, String> bizInfoMap, String token) {
        String h5loginurlhead = bizInfoMap.get("reservedfield3");
        h5loginurlhead += ExternalConstants.TRAVELNOONEURLMAP.get("h5LoginKey");
        StringBuilder h5UrlBuilder = new StringBuilder(h5loginurlhead);
        String h5url = "";
        // A missing employeeNumber yields an empty account parameter rather than the text "null".
        String employeeId = param.get("employeeNumber") != null ? (String) param.get("employeeNumber") : "";
        h5UrlBuilder.append("?token=").append(token)
                .append("&account=").append(employeeId)
                .append("&type=").append(getBusinessType(String.valueOf(param.get("businessType")), (Boolean)param.get("isPC")))
                .append("&skinid=").append(bizInfoMap.get("reservedfield4"))
                .append("&appid=").append(bizInfoMap.get("appkey"));
        h5url = h5UrlBuilder.toString();
        logger.info("商旅集成,差旅壹号登录,h5Url:" + h5url);
        return h5UrlBuilder.toString();
    }

    // 获取PC 直接登录Url
    private String getPCLoginUrl(Map<String, String> bizInfoMap, String token) {
        String pcUrl = "";
        Map<String, Object> returnDataMap = getTicket(token, bizInfoMap);
        if (returnDataMap != null & returnDataMap.size() > 0) {
            // Unlike the SSO path, the URL head here comes from the returnUrl in the ticket
            // response, not from the supplier settings.
            String pcUrlHead = (String) returnDataMap.get("returnUrl");
            String ticket = (String) returnDataMap.get("ticket");
            StringBuilder pcUrlBuilder = new StringBuilder(pcUrlHead);
            pcUrlBuilder.append("?ticket=").append(ticket);
            pcUrl = pcUrlBuilder.toString();
            logger.info("商旅集成,差旅壹号登录,PCLoginUrl:" + pcUrl);
        }
        return pcUrl;
    }

    // 获取免登Ticket
    private Map<String, Object> getTicket(String token, Map<String, String> bizInfoMap) {
        // Stays empty unless the response reports success, which callers read as "no ticket".
        Map<String, Object> returnDataMap = new HashMap<>();
        String url = TripCommonUtil.getTravelNoOneApiUrl("ticketLoginKey");
        JSONObject postJson = new JSONObject();
        postJson.put("access_token", token);
        JSONObject postDataJson = new JSONObject();
        postDataJson.put("employeeID", param.get("employeeNumber"));
        postDataJson.put("systemId", bizInfoMap.get("reservedfield5"));
        postJson.put("data", postDataJson);

        // requestid is the current time to the millisecond, so calls made in different
        // milliseconds send different ids.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String datestr = dataFormat.format(new Date());
        postJson.put("requestid", datestr);
        postJson.put("version", "0.0.1");

        // 日志中不输出access_token
        logger.info("商旅集成,差旅壹号获取登录ticket url:" + url + ",postString:" + postDataJson.toJSONString());
        String result = HttpServiceHelper.PostData(url, postJson.toJSONString());
        logger.info("商旅集成,差旅壹号获取登录ticket结束:" + result);
        JSONObject ticketJsonObject = JSONObject.parseObject(result);
        if (ticketJsonObject != null) {
            String errmsg = ticketJsonObject.getString("errmsg");
            String errcode = ticketJsonObject.getString("errcode");
            // Success is recognised by comparing errmsg with the server's success text, not by
            // errcode.
            if ("成功".equals(errmsg)) {
                JSONObject data = ticketJsonObject.getJSONObject("data");
                // On success the data object is read directly, so it must be present in a
                // successful response.
                String ticket = data.getString("ticket");
                String returnUrl = data.getString("returnUrl");
                returnDataMap.put("ticket", ticket);
                returnDataMap.put("returnUrl", returnUrl);
            }
            // On the expired-token code, drops the cached token of the current hour key, fetches a
            // new one and retries only when it differs from the one just rejected.
            if (errcode.equals(TOKEN_EXPIRES_CODE)) {
                // 重新获取token
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String dateNowStr = sdf.format(new Date());
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                // Same key format as in login, so the removal hits the entry login read the token
                // from.
                String currentTime = "TTRIPLOGINTOKEN" + dateNowStr + hour;
                ErCommonUtils.removeKeyFromAppCache(currentTime);
                String newToken = TravelNoOneSync.getCacheToken(currentTime);
                if (newToken != null && !newToken.equals(token)) {
                    // The retry's map, including an empty one, replaces this call's result. A new
                    // token that is null or unchanged stops the retry and returns the current map.
                    return getTicket(newToken, bizInfoMap);
                }
            }
        }
        return returnDataMap;
    }

    // 业务标识
    private String getBusinessType(String typeKey, Boolean isPc) {
        logger.info("商旅集成,差旅壹号登录,isPc:" + isPc);
        // Fallback code when no key matches. For example, "flight", or "null" from a missing
        // businessType, gives "1".
        String type = "1";
        // PC clients always get "32", whatever typeKey says.
        if(isPc){
            // PC端业务标识单独处理
            return "32";
        }
        Map<String, String> businessTypeMap = new HashMap<>();
        businessTypeMap.put("domair", "10");
        businessTypeMap.put("hotel", "4");
        businessTypeMap.put("car", "20");
        businessTypeMap.put("train", "2");
        businessTypeMap.put("orderlist", "13");
        Iterator<Map.Entry<String, String>> it = businessTypeMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, String> entry = it.next();
            // Keys match case-insensitively, so "HOTEL" and "hotel" both give "4".
            if(entry.getKey().equalsIgnoreCase(typeKey)){
                type = entry.getValue();
                break;
            }
        }
        logger.info("商旅集成,差旅壹号登录,BusinessType:" + type);
        return type;
    }

    @Override
    protected void process(String loginString) {
        IFormView formView = (IFormView)param.get("view");
        Boolean isPC = (Boolean)param.get("isPC");
        // The loading message is shown only on non-PC clients. The URL is opened in both cases.
        if (!isPC) {
            formView.showMessage(ResManager.loadKDString("加载中","TTripLoginInvoke_1", "fi-er-business"));
        }
        formView.openUrl(loginString);
    }
}
