/*
 * Shared DiDi plumbing for signing, fetching and caching the token, looking up users by phone, and
 * making paged GET requests. genSign underlies everything. getAccessToken signs a credential
 * request, getCacheToken keeps one token per half hour in the application cache, and
 * buildRequestParams adds client, company, token, timestamp and sign to any business map.
 * getExternalDataByRecure uses buildRequestParams to fetch pages recursively into a caller's
 * array, while getDiDiUserInfo does its own signed lookup with the cached token. Supplier settings
 * come from TripCommonUtil.getTripServiceInfo, with reservedfield1 serving as the sign key.
 */
package kd.fi.er.business.trip.supplier.didi.systemexternal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.ExternalConstants;
import kd.fi.er.common.utils.MD5;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @Description 滴滴接口调用公共类
 */
public class DiDiServiceUtil {
	
	private static Log logger = LogFactory.getLog(DiDiServiceUtil.class);
	
	/**
	 * Suffixes for the first half (minutes 0–29) and second half (30–59) of an hour in the token
	 * cache key.
	 */
	private static final String CURENTTIME_BEFORE="_before";
	private static final String CURENTTIME_AFTER="_after";

    /**
     * 获取滴滴接口签名,按照滴滴的签名规则进行 md5 签名
     * 
     * @param params 参与签名的参数
     * @param signKey 签名用的key
     * @return 签名
     */
    public static String genSign(Map<String, Object> params, String signKey) {

        // 1.签名用的key放入参数中一起参与签名
        params.put("sign_key", signKey);
        
        // params must be mutable, since sign_key is added to it above and removed again only after
        // the string is built.
        String result = "";
        try {
            // 2.对请求参数进行key排序
            List<Map.Entry<String, Object>> infoIds = new ArrayList<Map.Entry<String, Object>>(params.entrySet());
            // 将Map.Entry<String, Object>列表进行排序
            Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
                // Plain String ordering is case-sensitive by UTF-16 code unit, so uppercase keys
                // sort before lowercase ones.
                public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                    // 按照key值从小到大排序
                    return (o1.getKey()).compareTo(o2.getKey());
                }
            });
            // 3.按照指定字符拼接参数和值
            StringBuilder buf = new StringBuilder();
            // Example: params {timestamp=1700000000, client_id=c} with key k give
            // "client_id=c&sign_key=k&timestamp=1700000000", and its MD5 is returned. Values pass
            // through toString, so an offset of 0 appears as "0".
            for (Map.Entry<String, Object> item : infoIds) {
                if (item.getKey() != null || !"".equals(item.getKey())) {
                    String key = item.getKey();
                    String val = item.getValue().toString();
                    if ("".equals(buf.toString())) {
                        buf = buf.append(key).append("=").append(val);
                    } else {
                        buf = buf.append("&").append(key).append("=").append(val);
                    }
                }
            }
            // 4.得到待签名字符串
            result = buf.toString();
            // 移除签名用的key
            params.remove("sign_key");
        } catch (TripException e) {
            logger.error("商旅集成,滴滴获取签名,失败:", e);
            throw new KDBizException(
                    String.format("%1$s%2$s", ResManager.loadKDString("商旅集成,滴滴获取签名,失败:", "DiDiServiceUtil_1","fi-er-business",    new Object[0]), e));
        }
        //5.做MD5计算
        return MD5.md5crypt(result);
    }
	
    /**
     * 获取滴滴平台的accessToken
     * @return String access_token
     */
    public static String getAccessToken(){
    	// Returns null when the DiDi settings lack appkey or appsecurity, or when the response has
    	// no access_token.
    	String token = null;
        Map<String,String> supplierMap = TripCommonUtil.getTripServiceInfo(Supplier.DIDI.name());
        //参数检查,为空直接不能进行服务调用
        if(supplierMap == null || supplierMap.size() < 1 || supplierMap.get("appkey")== null || supplierMap.get("appsecurity") == null){
        	logger.info("商旅集成,滴滴获取token,服务商设置为空,没有配置服务商设置!");
        	return token;
        }
    	// The signed map and the posted JSON hold the same five fields and share one timestamp, so
    	// the sign matches the body. reservedfield2 supplies the phone.
    	HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("client_id", supplierMap.get("appkey"));
        map.put("client_secret", supplierMap.get("appsecurity"));
        map.put("grant_type", "client_credentials");
        map.put("phone", supplierMap.get("reservedfield2"));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("timestamp",timestamp);
        String signKey = supplierMap.get("reservedfield1");
        String accessTokenSign = genSign(map,signKey);
        
		JSONObject postJson = new JSONObject();
		postJson.put("client_id",supplierMap.get("appkey"));
		postJson.put("client_secret",  supplierMap.get("appsecurity"));
		postJson.put("grant_type","client_credentials");
		postJson.put("phone", supplierMap.get("reservedfield2"));
		postJson.put("timestamp", timestamp);
		postJson.put("sign", accessTokenSign);

		// The token endpoint is looked up in ExternalConstants.DIDIURLMAP under authorizeKey.
		String tokenUrl = (String) ExternalConstants.DIDIURLMAP.get("authorizeKey");
		String result = HttpServiceHelper.PostData(tokenUrl, postJson.toJSONString());
		logger.info("商旅集成,滴滴获取token,结束");
    	JSONObject jsonObject = JSONObject.parseObject(result);
    	if(jsonObject != null && !StringUtils.isEmpty(jsonObject.getString("access_token"))){
    		token = jsonObject.getString("access_token");
    	}
    	return token;
    }
    
    /**
	 * 
	 * 获取当前系统的 token 缓存,每半小时一个token
	 * @return String
	 */
	public static String getCacheToken(Date nowDate){
		// A blank or absent cached value triggers getAccessToken, and whatever it returns is
		// stored under the current half-hour key for later calls.
		String tokenKey = getTokenKey(nowDate);
		String cacheToken = ErCommonUtils.getKeyValueFromAppCache(tokenKey,String.class);
		//缓存里面为空,则请求然后放入到缓存里
		if(StringUtils.isBlank(cacheToken)){
			 cacheToken = DiDiServiceUtil.getAccessToken();
			 ErCommonUtils.putKeyValueToAppCache(tokenKey, cacheToken);
		}
		return cacheToken;
	}
	/**
	 * 
	 *  获取 token缓存的key值
	 * @return String
	 */
	private static String getTokenKey(Date nowDate){
		// The date part comes from nowDate, while hour and minute are read from the current clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");  
		String dateNowStr = sdf.format(nowDate); 
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		//当前分钟,校验当前时间是前半个小时还是后半个小时
		String currentTimeKey = null;
		if(0 <= minute && minute <= 29){
			currentTimeKey = CURENTTIME_BEFORE;
		}else if(30 <= minute && minute < 60){
			currentTimeKey = CURENTTIME_AFTER;
		}
		// Example: minute 45 of hour 9 gives the date string followed by "9_after". The hour is
		// not zero-padded, but the date part is always eight digits, so keys stay distinct.
		String tokenKey = dateNowStr+hour+currentTimeKey;
		return tokenKey;
	}
	
	/**
	 * 根据手机号码获取滴滴用户信息的方法
	 * @param userPhone 用户手机号码
	 */
	public static HashMap<String,Object> getDiDiUserInfo(String userPhone){
		Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(Supplier.DIDI.name());
		// The query sends client_id, company_id from orationid, the cached token, the phone and a
		// first page of up to 100 records.
		String client_id = supplierMap.get("appkey");
		String company_id = supplierMap.get("orationid");
		//使用缓存的token
		String access_token = DiDiServiceUtil.getCacheToken(new Date());
		// A null token is only logged, and the request is still sent with it.
		if(access_token == null){
			logger.info("商旅集成,滴滴获取token,失败,返回token为空,无法查看人员的用车制度,请检查配置!");
		}
		HashMap<String, Object> signMap = new HashMap<>();
        signMap.put("client_id", client_id);
        signMap.put("company_id", company_id);
        signMap.put("access_token",access_token);
        signMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        signMap.put("phone", userPhone);
        signMap.put("offset", 0);
        signMap.put("length", 100);
        String signKey = supplierMap.get("reservedfield1");
        String userListSign = DiDiServiceUtil.genSign(signMap,signKey);
		
		Map<String, Object> userListparamMap = new HashMap<>();
		userListparamMap.put("client_id", client_id);
		userListparamMap.put("company_id", company_id);
		userListparamMap.put("access_token", access_token);
		userListparamMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		//按手机号码查询滴滴用户
		userListparamMap.put("phone", userPhone);
		userListparamMap.put("offset", 0);
		userListparamMap.put("length", 100);
		userListparamMap.put("sign", userListSign);
        JSONObject result = HttpServiceHelper.doGet((String)ExternalConstants.DIDIURLMAP.get("memberGetKey"), userListparamMap, JSONObject.class);
        // errno 0 returns a map that is empty unless exactly one user matched. Any other errno
        // returns null.
        if ( Integer.parseInt(String.valueOf(result.get("errno")) ) == 0 ){
	        HashMap<String,Object> userInfoMap = (HashMap<String,Object>)result.get("data");
	        HashMap<String,Object> userParamInfo = new HashMap<>();
	        ArrayList<HashMap<String,Object>> records = (ArrayList<HashMap<String,Object>>)userInfoMap.get("records");
	        int total = (Integer)userInfoMap.get("total");
	        // With total 1 the map gets name, outUserId and the regulation_id list that
	        // DiDiTripCarRegulationUtil matches against local regulations.
	        if(total==1){
	        	HashMap<String,Object> didiUser = records.get(0);
	        	userParamInfo.put("name", didiUser.get("realname"));
	        	userParamInfo.put("outUserId", didiUser.get("id"));
	        	//用车制度ID集合
	        	userParamInfo.put("regulation_id", (ArrayList<String>)didiUser.get("regulation_id")) ;
	        }
	        return userParamInfo;
        }
		return null;
	}
	/**
     * 递归调用外部系统的URL,用来获取相应记录的信息
     * @param url 接口地址
	 * @param requestParam 业务请求参数
	 * @param resultArr 存放结果的数组,失败时清空
	 * @param construct 返回数据的解析结构
	 * @param tripSyncLogParam 当前请求的日志参数
	 * @param tripSyncLogParamList 日志参数对象列表
     */
    public static void getExternalDataByRecure(String url,Map<String,Object> requestParam,JSONArray resultArr,TripJSONAnalysisConstruct construct,
    		TripSyncLogParam tripSyncLogParam,List<TripSyncLogParam> tripSyncLogParamList) {
    	// Only list responses, where a records property is configured, are paged. The offset comes
    	// from the construct's current offset and the length from maxLength.
    	if(StringUtils.isNotEmpty(construct.getRecordsProName())){
    		 requestParam.put(construct.getOffsetProName(), construct.getInitOffset());
             //每次最多取 maxLength 条
             requestParam.put("length",  construct.getMaxLength());
    	}
    	// buildRequestParams adds the common fields and sign to this same map, and throws if no
    	// token is available.
    	requestParam = buildRequestParams(requestParam, tripSyncLogParam);
    	tripSyncLogParam.setRequesturl(url);
    	tripSyncLogParam.setRequestdata(requestParam);
    	JSONObject result = HttpServiceHelper.doGet(url, requestParam, JSONObject.class);
    	tripSyncLogParam.setResponsedata(result);
    	
    	// Each page's log entry is added, whether the call succeeded or not.
    	tripSyncLogParamList.add(tripSyncLogParam);
    	if(result != null && result.getString("errno").equals("0")) {
    		//处理数据解析的部分
    		JSONObject data = result.getJSONObject(construct.getDataProName());
			String recordProName = construct.getRecordsProName();
			if(StringUtils.isNotEmpty(recordProName)){
				// A missing or empty records array ends paging.
				List records = data.getJSONArray(recordProName);
				if(records == null || 0 == records.size()) {
	    			return;
	    		}
				resultArr.addAll(records);
				// A full page means more may follow. Example: with maxLength 100, pages of 100,
				// 100 and 37 records give three requests and 237 items in resultArr. Each next
				// offset comes from the construct's calculator and the response data.
				if(construct.getMaxLength() == records.size()) {
    				construct.setInitOffset(construct.getOffsetCaculate().caculateOffset(construct.getInitOffset(), construct.getMaxLength(), data));
    				// The already signed requestParam is passed on without its sign. On the next call
    				// buildRequestParams overwrites the offset, timestamp and token and adds a new
    				// sign.
    				requestParam.remove("sign");
    				// A cloned log entry keeps each page's request and response separate.
    				getExternalDataByRecure(url,requestParam,resultArr,construct,tripSyncLogParam.clone(),tripSyncLogParamList);
    			}
			}else{
				// Without a records property the whole data object is added as one result.
				resultArr.add(data);
			}  					
    	}else {
    		// Clearing also drops items from earlier pages, so a failed later page leaves no
    		// partial result.
    		resultArr.clear();//调用接口失败将返回的数据直接置为空
    		tripSyncLogParam.setStatus("B");
    		// A null result stores null as the message; otherwise DiDi's errmsg is stored.
    		if(result == null){
    			tripSyncLogParam.setMessage(result);
    			logger.info("商旅集成，调用接口" + url + "失败，结果为：" + result);
    		}else{
    			String err = result.getString("errmsg");
    			tripSyncLogParam.setMessage(err);
    			logger.info("商旅集成，调用接口" + url + "失败，errmsg：" + err);
    		}
    	}
    }
    
    /**
	 * 按照商旅相关的接口文档组装除了业务相关参数以外的接口统一参数
	 * @param bizParam  业务相关的参数 
	 * @return Map<String,Object>
	 */
    public static Map<String,Object> buildRequestParams(Map<String,Object> bizParam,TripSyncLogParam tripSyncLogParam){
		// The token is fetched before bizParam is touched. A missing token throws KDBizException
		// with the reason in the log entry's message and leaves the map unchanged.
		String access_token = DiDiServiceUtil.getCacheToken(new Date());
		//token为空时记录日志并抛出异常
		if(access_token==null){
			String errInfo = ResManager.loadKDString("商旅集成,获取滴滴token为空,请检查配置", "DiDiServiceUtil_2","fi-er-business", new Object[0]);
			tripSyncLogParam.setMessage(errInfo);
			throw new KDBizException(errInfo);
		}
		// A null bizParam gets a new map. Otherwise the caller's map is filled in and returned.
		if(bizParam == null) {
			bizParam = new HashMap<>();
		}
		//业务参数 参数  数据
		Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(Supplier.DIDI.getValue());
		String client_id = supplierMap.get("appkey");
		String company_id = supplierMap.get("orationid");
		String timestamp = String.valueOf(System.currentTimeMillis()/1000);
        String signKey = supplierMap.get("reservedfield1");
		//放入统一固定的参数
		bizParam.put("client_id", client_id);
		bizParam.put("company_id", company_id);
		bizParam.put("access_token", access_token);
		bizParam.put("timestamp", timestamp);
		// The sign covers every entry present, business and common, so a sign already in the map
		// would be signed too. The recursive pager removes it before calling again.
		String sign = DiDiServiceUtil.genSign(bizParam,signKey);
		bizParam.put("sign", sign);
		return bizParam;
	}
	
}
