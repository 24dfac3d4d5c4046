/*
 * Pushes organisation or employee records to DiDi one at a time and collects the external IDs DiDi
 * assigns to added records. The nine-argument postChangeData forwards to the ten-argument one,
 * which does all the work. For each array item it re-signs the JSON with a fresh timestamp through
 * DiDiServiceUtil.genSign, posts it, and records the request and response in a cloned log entry.
 * When errno is "0" on an add, it builds a mapping model. A failure clears the shared success flag
 * for the caller to read afterwards, and each item adds one entry to the caller's log list.
 */
package kd.fi.er.business.trip.supplier.didi.systemexternal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.model.TripSyncDataMappingModel;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @Description 商旅服务滴滴组织架构和员工信息调用的方法
 */
public class DiDiOrgAndUserInvokeUtil {
	
	private static Log logger = LogFactory.getLog(DiDiOrgAndUserInvokeUtil.class);

	/**
	 * syncKey is compared with these values, and only ADDSIGN produces mapping models.
	 */
	public static final String ADDSIGN = "add";
	public static final String EDITSIGN = "edit"; 
	public static final String DELETESIGN = "del";
	/**
	 * syncType values that choose where the inner key of an added record is read from.
	 */
	public static final String ORGSIGN = "bos_org";
	public static final String USERSIGN = "bos_user";
	
	/**
	 * 
	 * 调用滴滴相关接口按数组形式同步组织架构和员工信息等数据
	 * @param successflag  传入传出型参数(同步是否成功)
	 * @param syncKey (包括新增,修改,删除)
	 * @param syncType 同步类型
	 * @param postDataJSONArray 逐条上送滴滴的数据
	 * @param url 接口地址
	 * @param server 服务商
	 * @param tripSyncLogParam 日志参数模板,每条数据克隆一份
	 * @param tripSyncLogParamList 日志参数对象列表
	 * @param signKey 签名用的key
	 * @return List<TripSyncDataMappingModel> 外部系统返回的数据ID与内部数据的映射关系
	 */
	public static List<TripSyncDataMappingModel> postChangeData(AtomicReference<Boolean> successflag,String syncKey,String syncType,JSONArray postDataJSONArray, 
			   String url,String server,TripSyncLogParam tripSyncLogParam,List<TripSyncLogParam> tripSyncLogParamList,String signKey){
		// Passes null for refLogList, so log entries go only to tripSyncLogParamList.
		return postChangeData(successflag, syncKey, syncType, postDataJSONArray, url, server, tripSyncLogParam, tripSyncLogParamList, signKey, null);
		
	}
		public static List<TripSyncDataMappingModel> postChangeData(AtomicReference<Boolean> successflag,String syncKey,String syncType,JSONArray postDataJSONArray, 
			                                                        String url,String server,TripSyncLogParam tripSyncLogParam,List<TripSyncLogParam> tripSyncLogParamList,
			                                                        String signKey,RefObject<List<TripSyncLogParam>> refLogList){
	
		//存储返回的数据信息(与商旅映射关系数据)(主要目的:用来存储外部系统返回的数据ID与商旅同步内部数据的映射关系)
		List<TripSyncDataMappingModel> dataMappingList = new ArrayList<>();
		// Null or empty input returns the empty list without any HTTP call or log entry.
		if(postDataJSONArray == null || postDataJSONArray.size() < 1){
			return dataMappingList;
		}
		for(int i = 0; i < postDataJSONArray.size(); i++){
			//取出数据进行同步
			JSONObject postDataObj = (JSONObject)postDataJSONArray.get(i);
			//计算签名,放入到上传参数中
			postDataObj.remove("sign");
			postDataObj.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
			// The JSON round trip gives genSign a separate Map, so the sign_key it adds and
			// removes never touches postDataObj.
			Map<String, Object> signMap = (Map<String, Object>) JSON.parseObject(JSON.toJSONString(postDataObj), Map.class);
			postDataObj.put("sign", DiDiServiceUtil.genSign(signMap,signKey));
			String currentPostData = postDataObj.toString();
	    	// Cloning per item keeps each request's URL, data, response and status apart in the
	    	// log lists.
	    	TripSyncLogParam currentLog = tripSyncLogParam.clone();
	    	currentLog.setRequesturl(url);
	    	currentLog.setRequestdata(currentPostData);
	    	String result = HttpServiceHelper.PostData(url, currentPostData);
	    	currentLog.setResponsedata(result);
			JSONObject resultJsonObject = JSONObject.parseObject(result);
			// Success needs a parsed response whose errno string is exactly "0". A null parse
			// result or any other errno takes the failure branch.
			if (resultJsonObject!= null && "0".equals(resultJsonObject.getString("errno"))) {
			   	//只有新增操作需要记录外部系统返回的数据映射关系,其它的都不需要处理
				if(StringUtils.equals(syncKey, ADDSIGN)){
			   		TripSyncDataMappingModel TripSyncDataMappingObj = new TripSyncDataMappingModel(syncType,server);
			   		//先获取外部系统返回的JSONObject数据
			   		JSONObject data = (JSONObject)resultJsonObject.get("data");
			   		//再解析这个JSONObject拿到对应的 ID
			   		String outdataid = data.getString("id");
			   		if(StringUtils.equals(syncType, ORGSIGN)){
			   			// For organisations the inner ID is the out_budget_id already in the
			   			// posted data. It must parse as a long, or Long.parseLong throws out of
			   			// the method.
			   			String innerdataid = postDataObj.getString("out_budget_id");
			   			TripSyncDataMappingObj.setInnerdataid(Long.parseLong(innerdataid));
			   		}else if(StringUtils.equals(syncType, USERSIGN)){
			   			logger.info("商旅集成,人员同步：postDataObj：",JSON.toJSONString(postDataObj));
			   			// For users the mapping carries the employee_number from the nested data
			   			// object instead of an inner ID.
			   			String userNumber = postDataObj.getJSONObject("data").getString("employee_number");
			   			TripSyncDataMappingObj.setNumber(userNumber);
			   		}
			   		// The ID DiDi returned in data.id is parsed as a long for every added record.
			   		TripSyncDataMappingObj.setOutdataid(Long.parseLong(outdataid));
			   		dataMappingList.add(TripSyncDataMappingObj);
			   	}  
		    }else{
		    	logger.info(String.format("商旅集成,滴滴人员或组织,同步 [%s] 数据到滴滴失败,上送数据postdata: %s,报错信息errmsg:%s", syncType,currentPostData,resultJsonObject));
		        //调用接口失败,标记同步失败
		   		Boolean prevFlag = successflag.get();
		   		successflag.set(false);
		   		// B marks this item's log entry as failed, and the duplicate case below switches
		   		// it to A.
		   		currentLog.setStatus("B");
		   		// A localized duplicate-employee message is compared exactly with the response
		   		// errmsg. Adding a user who already exists leaves the flag as it was before this
		   		// item and is logged as success.
		   		String msg = ResManager.loadKDString("添加员工失败 (员工已存在)", "DiDiOrgAndUserInvokeUtil_01","fi-er-business", new Object[0]);
		   		//重复加人员,单据也成功
		   		if (StringUtils.equals(syncKey, ADDSIGN)&&StringUtils.equals(syncType, USERSIGN)
		   				&&null!=resultJsonObject&&msg.equals(resultJsonObject.getString("errmsg"))) {
		   			successflag.set(prevFlag);
		   			currentLog.setStatus("A");
		   		}
		    }
			
			// The optional holder lets a caller collect this call's entries separately. The same
			// entry objects also go into tripSyncLogParamList.
			if (refLogList!=null) {
				refLogList.getValue().add(currentLog);
			}
			tripSyncLogParamList.add(currentLog);//保存到tripSyncLogParamList	
			//每发送完一条数据暂停150毫秒
		 	try {
				// A 150 ms pause follows every item, including the last, so n items take at least
				// 150·n ms on top of HTTP time. An interrupt is only logged and the loop goes on.
				Thread.sleep(150);
			} catch (InterruptedException e) {
				logger.error(e);
			}
	   }	
		return dataMappingList;
	 }
}
