/*
 * Talks to the Ctrip service. It fetches an authentication ticket using the app key and secret
 * from the XIECHENG service settings, and getCacheAuthentification keeps that ticket in the app
 * cache. It also fetches a deprecated city list and starts a settlement sync for each main
 * account. Batch numbers combine the corp account number, a main account name and last month's
 * contract date. Two helpers build order-number strings, one of which the train conversion uses as
 * its detail key.
 */
package kd.fi.er.business.trip.supplier.ctrip.systemexternal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

public class CorpSync {
    private static Log logger = LogFactory.getLog(CorpSync.class);

    /**
     * Name of the success flag, read at the top level of one response shape and inside Status in
     * the other.
     */
    private static final String SUCCESS = "Success";

    /**
     * The token is fetched again when the cache holds nothing, an empty object or no Ticket. A failed
     * fetch still caches an object with a null Ticket, and that object is not empty.
     */
    public static JSONObject getCacheAuthentification(String key) {
        JSONObject cacheToken = ErCommonUtils.getKeyValueFromAppCache(key, JSONObject.class);
        if (cacheToken == null || cacheToken.isEmpty() || cacheToken.getString("Ticket") == null) {
            cacheToken = getAuthentification();
            ErCommonUtils.putKeyValueToAppCache(key, cacheToken);
        }
        return cacheToken;
    }

    /**
     * Posts the app key and secret to the ticket endpoint and packs the result together with the
     * app key. Ticket is null when the response reports no success or parses to nothing, and that
     * object is still returned.
     */
    public static JSONObject getAuthentification() {
        JSONObject auth = new JSONObject();
        Map<String, String> corpMap = TripCommonUtil.getTripServiceInfo(Supplier.XIECHENG.name());
        String token = getTicket("https://ct.ctrip.com/SwitchAPI/Order/Ticket", corpMap);
        auth.put("Ticket", token);
        auth.put("AppKey", corpMap.get("appkey"));
        return auth;
    }

    /**
     * 获取携程token
     */
    public static String getTicket(String url, Map<String, String> corpMap) {
        // The URL decides which of two response shapes is read: the getticket URL carries Success
        // and Token at the top level, while any other URL carries Status.Success and Ticket. The
        // token stays null when parsing yields null or success is false.
        String token = null;
        //服务认证数据
        JSONObject postJson = new JSONObject();
        postJson.put("appKey", corpMap.get("appkey"));
        postJson.put("appSecurity", corpMap.get("appsecurity"));
        String postString = postJson.toJSONString();
        logger.info("商旅集成,携程获取Token,请求参数appKey:" + corpMap.get("appkey"));
        String result = HttpServiceHelper.PostData(url, postString);
        logger.info("商旅集成,携程获取Token,URL:" + url);
        JSONObject jsonObject = JSONObject.parseObject(result);
        if (jsonObject != null) {
            if (url.equals("https://ct.ctrip.com/corpservice/authorize/getticket")) {
                // The flag is unboxed, so the response must contain Success; likewise Status and
                // its flag must be present in the other branch.
                boolean success = jsonObject.getBoolean(SUCCESS);
                if (success) {
                    token = jsonObject.getString("Token");
                }
            } else {
                JSONObject status = jsonObject.getJSONObject("Status");
                boolean success = status.getBoolean(SUCCESS);
                if (success) {
                    token = jsonObject.getString("Ticket");
                }
            }
        }
        return token;
    }

    /**
     * 获取携程城市
     */
    @Deprecated
    public static JSONArray getCropCity() {
        // Returns an empty array unless the status errorCode is 0; the status object and its
        // errorCode must be present.
        JSONArray dataArray = new JSONArray();
        JSONObject postJson = new JSONObject();
        postJson.put("Auth", getAuthentification());
        logger.info("商旅集成,携程获取城市,接口上送数据:" + postJson.toJSONString());
        String result = HttpServiceHelper.PostData("https://corpsz.ctrip.com/flightBaseData/queryCity", postJson.toJSONString());
        JSONObject jsonObject = JSONObject.parseObject(result);
        JSONObject jsonStatusObject = jsonObject.getJSONObject("status");
        logger.info("商旅集成,携程获取城市,接口返回结果:" + jsonStatusObject.toString());
        String errorCode = jsonStatusObject.getString("errorCode");
        if (errorCode.equals("0")) {
            JSONArray currDataArray = jsonObject.getJSONArray("datas");
            if (currDataArray != null) {
                dataArray.addAll(currDataArray);
            }
        }
        return dataArray;
    }

    /**
     * Loads the corp account setting and gathers the distinct main account names from its entries.
     * For each name it asks the CTripService trip service to sync settlements, passing BatchNo and
     * businessType. A failure for one account is logged and the loop moves on to the next.
     */
    public static void getCheckingBillByBatchNo(String businessType) {
        String startDate = getLastMonthContractDate();
        DynamicObject mainAccountObject = BusinessDataServiceHelper.loadSingleFromCache("er_corpaccountsetting", "id,number,entryentity,entryentity.mainaccountname",
                new QFilter[]{});
        // Without an account setting there is no corp number to build batch numbers from, so the
        // sync stops with a business exception.
        if (mainAccountObject == null) {
            throw new KDBizException(ResManager.loadKDString("根据批次号获取携程结算单数据,主账户为空", "CorpSync_0", "fi-er-business", new Object[0]));
        }
        String corpID = mainAccountObject.getString("number");
        DynamicObjectCollection mainAccountEntry = mainAccountObject.getDynamicObjectCollection("entryentity");
        // A set, so a main account listed twice is synced only once.
        Set<String> mainaccountList = new HashSet<String>();
        for (DynamicObject accountObject : mainAccountEntry) {
            String mainaccountname = accountObject.getString("mainaccountname");
            mainaccountList.add(mainaccountname);
        }
        logger.info("商旅集成,携程结算单,主账户集合大小:" + mainaccountList.size());

        // Any cached value under CTripCheckingInvoke is dropped once, before the accounts are
        // processed.
        ErCommonUtils.removeKeyFromAppCache("CTripCheckingInvoke");
        for (String mainAccount : mainaccountList) {
            Map<String, String> params = new HashMap<>();
            //批次号由公司号、主账户和上月合同生效日期组成
            String batchNo = corpID + "_" + mainAccount + "_" + startDate;
            params.put("BatchNo", batchNo);
            params.put("businessType", businessType);
            ITripService tripService = TripServiceFactory.getTripService("CTripService");
            try {
                tripService.synSettlementsFromTrip(params);
            } catch (Exception e) {
                logger.error("商旅集成,携程结算单,获取对账单异常:", e);
            }
        }
    }

    /**
     * 获取上月合同生效时间
     */
    private static String getLastMonthContractDate() {
        // The contract day of month comes from reservedfield2; a missing or blank value means day
        // 1, and a non-numeric value throws NumberFormatException.
        Map<String, String> serviceInfoMap = TripCommonUtil.getTripServiceInfo(Supplier.XIECHENG.name());
        String contractDateStr = serviceInfoMap.get("reservedfield2");
        if (contractDateStr == null || StringUtils.isBlank(contractDateStr)) {
            contractDateStr = "1";
        }
        int contractDate = Integer.parseInt(contractDateStr);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        // The day is capped at last month's length, so a contract day of 31 when last month was
        // April gives the 30th.
        cal.set(Calendar.DAY_OF_MONTH, Math.min(contractDate, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));

        return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
    }

    /**
     * Example: order 1001, passenger P and city X give 1001-P-X; with a null city the result is
     * 1001-P.
     */
    public static String splicOrderNumNotype(String orderId, String passagerName, String toCity) {
        if (toCity == null) {
            return orderId + "-" + passagerName;
        }
        return orderId + "-" + passagerName + "-" + toCity;
    }

    /**
     * Only the exact type O gets no suffix: order 1001 with ticket T1 gives 1001-T1, while type R
     * gives 1001-T1-R. A lower-case o is treated as any other type.
     */
    public static String splicOldOrderNum(String orderId, String ticketNum, String OrderType) {
        if ("O".equals(OrderType)) {
            return orderId + "-" + ticketNum;
        }
        return orderId + "-" + ticketNum + "-" + OrderType;
    }


}
