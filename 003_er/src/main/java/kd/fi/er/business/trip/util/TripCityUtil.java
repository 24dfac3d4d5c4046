/*
 * Links the system's city records (entity er_city) to supplier city data and keeps them aligned
 * with administrative divisions. getDynamicObjects matches supplier JSON cities to cached er_city
 * objects and sets their code, cityid and namepinyin. saveTripCityData then saves those objects in
 * groups built by groupPostDataMap. updateAdmindivisionIDList deletes and inserts er_city rows so
 * their ids follow the enabled city divisions, which is why the lookup methods below query er_city
 * by an administrative division id.
 */
package kd.fi.er.business.trip.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TripCityUtil {
	private static Log logger = LogFactory.getLog(TripCityUtil.class);
	// 批量更新城市信息
	private static int  eachLen = 1000000;
	/**
	 * @param cropCityJsonArrays
	 * @return List<DynamicObject>
	 * @desmemo  获取第三方城市，参照系统里对应的城市
	 */
	@Deprecated
	public static List<DynamicObject> getDynamicObjects(JSONArray cropCityJsonArrays) {
		// Each JSON entry is compared with every cached city, so one system city can be added more
		// than once if several entries match it. Matched objects are changed here but not saved.
		List<DynamicObject> cityDynamicObjectList = new ArrayList<DynamicObject>();
	    String setectProperties = "id,nameen,admindivisionid.country.name,admindivisionid.fullspell,code,cityID,namePinyin";
		Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache("er_city", setectProperties,new QFilter[]{}); // 获取系统中的城市信息
		for (int i = 0; i < cropCityJsonArrays.size(); i++) {
			JSONObject cropCityJsonArray = (JSONObject) cropCityJsonArrays.get(i);
			String name_En = cropCityJsonArray.getString("name_En"); // 城市英文名
			String countryName = cropCityJsonArray.getString("countryName"); // 国家名称
			String code = cropCityJsonArray.getString("code"); // 城市代码（航空代码）
			Integer cityid = cropCityJsonArray.getInteger("cityID");
			String namepinyin = cropCityJsonArray.getString("namePinyin");
			String name = cropCityJsonArray.getString("name");
			// name_En must be present, because replaceAll is called on it. The pattern removes
			// Unicode and ASCII punctuation but keeps spaces, so "Xi'an" becomes "Xian" before the
			// case-insensitive compare with the full spelling.
			String name_EnStr = name_En.replaceAll("[\\pP\\p{Punct}]", ""); // 去除name_En中的标点符号
			for (DynamicObject value : objectDynamicObjectMap.values()) {
				// A city missing any of the three compared properties is skipped rather than
				// matched.
				if (value.getString("admindivisionid.fullspell") == null || value.getString("admindivisionid.country.name") == null
						|| value.getString("admindivisionid.name") == null)
					continue;
				//全拼、国家名称、名称都匹配才算找到，以防和其他城市的重复
				if (value.getString("admindivisionid.fullspell").equalsIgnoreCase(name_EnStr)
						&& value.getString("admindivisionid.country.name").equalsIgnoreCase(countryName) && value.getString("admindivisionid.name").equalsIgnoreCase(name)
				) { 
					// The supplier's code, cityID and pinyin overwrite the system city's values;
					// an entry with no match is silently dropped.
					value.set("code", code);
					value.set("cityid", cityid);
					value.set("namepinyin", namepinyin);
					cityDynamicObjectList.add(value);
				}
			}
		}
		return cityDynamicObjectList;
	}
	/**
	 * @param cityDynamicObjectList
	 * @return void
	 */
	public static void saveTripCityData(List<DynamicObject> cityDynamicObjectList){
		// A null or empty list does nothing. An exception from a save is logged and not rethrown,
		// so groups already saved stay saved and the remaining groups are skipped.
		try{
			if(cityDynamicObjectList != null && cityDynamicObjectList.size() > 0){
				Map<Integer,List<DynamicObject>> cityDynamicObjectMaps = groupPostDataMap(cityDynamicObjectList,eachLen);
				for(List<DynamicObject> cityGroupList:cityDynamicObjectMaps.values()){
					// The whole group is written into the log message before it is saved.
					String cityDynamicObjectStr = Arrays.toString(cityGroupList.toArray());
					logger.info("商旅集成,开始更新商旅城市信息:"+cityDynamicObjectStr);
					SaveServiceHelper.save(cityGroupList.toArray(new DynamicObject[cityGroupList.size()]));
					logger.info("商旅集成,结束更新商旅城市信息完成");
				}
			}
		}catch(Exception e){
			logger.error("商旅集成,更新商旅城市信息失败:",e);
		}
	}
	/**
	 * @param dynamicObjectList
	 * @param eachLen 每次提交数量
	 * @return Map<Integer,List<DynamicObject>>
	 */
	private static Map<Integer,List<DynamicObject>> groupPostDataMap(List dynamicObjectList, int eachLen) {
		// The group count is size / eachLen + 1. With eachLen 1,000,000, a list of 2,500 objects
		// gives one group at index 0, and exactly 1,000,000 objects give two groups, the second of
		// them empty.
		int size = dynamicObjectList.size()/eachLen+1;
		Map<Integer,List<DynamicObject>> map = new HashMap<Integer,List<DynamicObject>>(size);
		for (int i=0;i<size;i++){
			map.put(i, new ArrayList<DynamicObject>(eachLen));
		}
		for(int i=0; i<dynamicObjectList.size(); i++){
			// Integer division puts items 0 to eachLen-1 in group 0 and the next eachLen items in
			// group 1, keeping input order within each group.
			int index = i/eachLen;
			map.get(index).add((DynamicObject) dynamicObjectList.get(i));
		}
		return map ;
	}

    /**
     * @return void
     * @Desc 更新行政区划ID列表
     */
    public static void updateAdmindivisionIDList(){
        //获取所有行政区划中的城市
        QFilter filter = new QFilter("iscity","=",Boolean.TRUE);
        QFilter enableFilter = new QFilter("enable","=",Boolean.TRUE);
        filter = filter.and(enableFilter);
        QFilter[] filters = {filter};
        DynamicObjectCollection admindivisionIdsCol = QueryServiceHelper.query("bd_admindivision", "id", filters);
        Set<Long> admindivisionIds = new HashSet<Long>();//所有启用的城市Id
        for (DynamicObject admindivisionObj : admindivisionIdsCol) {
            admindivisionIds.add(admindivisionObj.getLong("id"));
        }

        //获取所有启用的城市
        QFilter[] filters1 = {new QFilter("enable","=",Boolean.TRUE)};
        // er_city is read twice. The enabled ids are the candidates for deletion, while all ids,
        // disabled ones included, decide what already exists. As a result a disabled city is
        // neither deleted nor inserted again.
        DynamicObjectCollection cityIdsCol = QueryServiceHelper.query("er_city", "id", filters1);
        Set<Long> cityIds = new HashSet<Long>();//启用的城市Id
        Set<Long> cityIds1 = new HashSet<Long>();//所有已存在的城市Id(含禁用)
        for (DynamicObject cityObj : cityIdsCol) {
            cityIds.add(cityObj.getLong("id"));
        }
        DynamicObjectCollection allCityIdsCol = QueryServiceHelper.query("er_city", "id", new QFilter[]{});
        for (DynamicObject cityObj : allCityIdsCol) {
            cityIds1.add(cityObj.getLong("id"));
        }
        // Work on copies: cityIds1 keeps every existing city id, enabled or not, because cityIds is
        // cut down here and the next line must not insert an id that already exists.
        cityIds.removeAll(admindivisionIds);//得到需要删除的cityId
        // Example: enabled city divisions {1,2,3}, enabled er_city {2,4} and disabled er_city {3}
        // mean 4 is deleted and only 1 is inserted.
        admindivisionIds.removeAll(cityIds1);//得到需要新增的cityId
        // Each new row uses the division id as both its FID and its FADMINDIVISIONID, with status
        // "C" and enable "1". This is what lets the lookups below find a city by its division id.
        String insertSql = "INSERT INTO T_ER_TRIPCITY (FID, FSTATUS, FENABLE, FCREATETIME, FMODIFYTIME, FADMINDIVISIONID)"
                + " VALUES(?, ?, ?, ?, ?, ?)";
        List<Object[]> insertParamsList = new ArrayList<>(admindivisionIds.size());
        for(Long id : admindivisionIds){
            insertParamsList.add(new Object[]{id, "C", "1", new Date(), new Date(), id});
        }

        try {
            if(cityIds.size()>0){
                // Deletion runs first; if it throws, the insert is skipped and only the
                // exception's text is logged.
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("er_city"), cityIds.toArray());
            }
            if(admindivisionIds.size()>0){
                DB.executeBatch(new DBRoute("er"), insertSql, insertParamsList);
            }
        } catch (Exception e) {
            logger.error("商旅集成,更新行政区划ID出现异常:"+e);
        }

    }

    /**
     * @return Map<String,String>  map（"fromCode","toCode"）
     * @Desc 获取出发地和目的地对应的code
     */
    public static Map<String,String> getCityInfo(Object fromAdmindivisionID, Object toAdmindivisionID){
        // A null origin returns an empty map. Otherwise toAdmindivisionID must be non-null,
        // because its toString is called.
        Map<String, String> cityMap = new HashMap<String, String>();
        if(fromAdmindivisionID == null){
            return cityMap;
        }
        Object[] ids = new Object[]{fromAdmindivisionID,toAdmindivisionID};
        QFilter noFilter = new QFilter("id", "in", ids);
        QFilter[] qFilters = { noFilter };
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("er_city",
                "code,cityid,namepinyin", qFilters);
        // Ids are parsed through toString, so Long or String arguments both match the Long keys
        // used here. Keys are added only for cities that were found, and cityid is returned only
        // for the destination.
        DynamicObject fromObject = map.get(Long.parseLong(fromAdmindivisionID.toString()));
        DynamicObject toObject = map.get(Long.parseLong(toAdmindivisionID.toString()));
        if (fromObject != null){
            cityMap.put("fromCode", fromObject.getString("code"));
            cityMap.put("fromPinyin",fromObject.getString("namepinyin"));
        }
        if (toObject != null){
            cityMap.put("toCode", toObject.getString("code"));
            cityMap.put("toPinyin",toObject.getString("namepinyin"));
            cityMap.put("toID",toObject.getString("cityid"));
        }
        return cityMap;
    }

    /**
     * @Param: [admindivisionIDs]
     * @Return: java.util.List<java.util.Set<java.lang.String>>,第一个为cityCode集合,第二个为cityID集合
     * @Desc: 获取城市的code和cityID
     */
    public static List<Set<String>> getCityCodeAndIds(Set<Long> admindivisionIDs){
        // The returned list always holds two sets in fixed order: codes at index 0 and cityids at
        // index 1. Duplicate values collapse, and ids with no er_city row add nothing.
        QFilter noFilter = new QFilter("id", "in", admindivisionIDs);
        QFilter[] qFilters = { noFilter };
        List<Set<String>> list = new ArrayList<>(2);
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("er_city",
                "code,cityid", qFilters);

        Set<String> codes = new HashSet<>(map.size());
        Set<String> cityids = new HashSet<>(map.size());
        for (DynamicObject dobject : map.values()) {
            codes.add(dobject.getString("code"));
            cityids.add(dobject.getString("cityid"));
        }
        list.add(codes);
        list.add(cityids);
        return list;
    }

    /**
     * @Param: [admindivisionID]
     * @Return: java.util.Map<java.lang.Long,java.lang.Object>
     * @Desc: 传入行政区划ID,返回行政区划ID-城市didicityid
     */
    public static Map<Long, Object> getDiDiCityId(Long admindivisionID){
        QFilter noFilter = new QFilter("id", "=", admindivisionID);
        QFilter[] qFilters = { noFilter };
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("er_city",
                "id,didicityid", qFilters);
        // The map holds at most one entry, keyed by the given id, with didicityid read as a Long.
        // It is empty when no er_city row has that id.
        Map<Long, Object> cityidMap = new HashMap<>(map.size());
        for (DynamicObject dobject : map.values()) {
            cityidMap.put(admindivisionID, dobject.getLong("didicityid"));
        }
        return cityidMap;
    }
}
