/*
 * Finds the one DiDi car regulation that applies to a user for a given scene type.
 * getUserTripCarRegulation gets the user's regulation IDs from DiDi by phone through
 * DiDiServiceUtil.getDiDiUserInfo. It then checks them against local er_trip_carregulation records
 * of that scene type, which getAllTripCarRegulation loads from cache and rekeys by number. An ID
 * is returned only when exactly one matches.
 */
package kd.fi.er.business.trip.supplier.didi.systemexternal;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 
 * @Description:通过对接商旅获取该用户的出差用车制度,(适用于创建出差申请单等业务单据) 
 */
public class DiDiTripCarRegulationUtil {
	
	private static Log logger = LogFactory.getLog(DiDiTripCarRegulationUtil.class);
	/**
	 * 根据手机号码查询滴滴用户的用车制度ID,再与指定场景类型的出差用车制度匹配;
	 * 只匹配到一个时返回该用车制度ID
	* @param userPhone 用户手机号码
	* @param scenetype 用车制度的场景类型
	* @return  滴滴对应的用户出差用车制度ID
	 */
	public static String getUserTripCarRegulation(String userPhone,String scenetype){
		HashMap<String,Object> didiUserMap = DiDiServiceUtil.getDiDiUserInfo(userPhone);
		//拿到滴滴对应手机号码查询到的人员滴滴员工(用户)信息: 用车制度ID集合 
		ArrayList<String> regulationIds = didiUserMap == null ? null : (ArrayList<String>)didiUserMap.get("regulation_id");
		//判断人员的用车制度是否为空,为空直接返回为空,否则进行下一步的判断其对应的用车制度是否存在于出差用车制度
		if(regulationIds == null || regulationIds.size()==0){
			logger.info("商旅集成,获取人员用车制度,当前手机号为:"+userPhone+"的人员,出差用车制度数据为空!");
			return null;
		}
		//首先先获取出差用车制度信息
		Map<String,DynamicObject> tripRegulationObjOutIdMap = getAllTripCarRegulation(scenetype);
		//当前基础资料里一个出差用车制度都不存在;
		if(tripRegulationObjOutIdMap == null || tripRegulationObjOutIdMap.size()==0){
			logger.info("商旅集成,获取人员用车制度,当前出差用车制度数据为空!");
			return null;
		}
		// Matches keep DiDi's order, and an ID listed twice counts as two matches. Example: IDs
		// [r1, r2, r3] with local numbers r2 and r3 give two matches and a null result.
		List<String> curUserTripRegulationList = new ArrayList<String>();
		String userTripRegulationOutId = null;
		//1.根据用车制度ID来进行匹配
		for(int i=0;i<regulationIds.size();i++){
			//匹配得到人员的出差用车制度
			if(tripRegulationObjOutIdMap.containsKey(regulationIds.get(i))){
				curUserTripRegulationList.add(regulationIds.get(i));
			}
		}
		//只匹配到一个出差用车制度时直接获取,多个时记录日志
		if(curUserTripRegulationList!=null && curUserTripRegulationList.size()==1){
			userTripRegulationOutId = curUserTripRegulationList.get(0);
		}else if(curUserTripRegulationList!=null && curUserTripRegulationList.size()>1){
			logger.info("商旅集成,获取人员用车制度,当前手机号为:"+userPhone+"的人员,出差用车制度为多个,请联系管理员去滴滴系统查询并修改成唯一一个出差用车制度");
		}
		// Null means no match or more than one match.
		return userTripRegulationOutId;
	}
	
	/**
	 * 获取所有的出差用车制度集合信息
	 * @return Map<String,DynamicObject>
	 */
    public static Map<String,DynamicObject> getAllTripCarRegulation(String scenetype){
    	//按场景类型过滤用车制度
		QFilter qFilter = new QFilter("scenetype", "=", scenetype);
        String setectProperties = "id,number,name,status,enable,createtime,modifytime,scenetype,isapprove,isusequota";
        // loadFromCache returns records keyed by internal ID. A null or empty result gives null
        // rather than an empty map.
        Map<Object, DynamicObject> tripRegulationObjInnerIdMap = BusinessDataServiceHelper.loadFromCache("er_trip_carregulation",
        		setectProperties, new QFilter[] {qFilter});
        //不为空时才继续进行下面的转换,为空直接返回
        if(tripRegulationObjInnerIdMap == null || tripRegulationObjInnerIdMap.size() < 1){
        	return null;
        }
        //通过内部ID的MAP集合进行转换拿到滴滴返回的用车制度ID为KEY的用车制度集合;
        Map<String,DynamicObject> tripRegulationObjOutIdMap = Maps.newHashMapWithExpectedSize(tripRegulationObjInnerIdMap.size());
        // Each record's number is taken as the DiDi regulation ID. If two records share a number,
        // the one seen later in iteration replaces the earlier.
        for(Map.Entry<Object, DynamicObject> entry:tripRegulationObjInnerIdMap.entrySet()){
        	DynamicObject tripRegulationObj = entry.getValue();
        	String tripRegulationOutId = (String)(tripRegulationObj.get("number"));
        	tripRegulationObjOutIdMap.put(tripRegulationOutId, entry.getValue());
        }
		return tripRegulationObjOutIdMap;
    }
	
}
