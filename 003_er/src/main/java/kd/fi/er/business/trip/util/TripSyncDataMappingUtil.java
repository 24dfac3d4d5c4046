/*
 * Stores and reads er_tripsync_datamapping rows, each linking an internal record (by number or
 * inner id) to an external id for a server and data type. Saving turns model objects into new rows
 * in one batch; reading filters by server and data type and returns a plain map from one chosen
 * field to another.
 */
package kd.fi.er.business.trip.util;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.trip.model.TripSyncDataMappingModel;

/**
 * 商旅集成数据字典工具类
 *
 */
public class TripSyncDataMappingUtil {

    private static Log logger = LogFactory.getLog(TripSyncDataMappingUtil.class);

    public static final String ORG = "bos_org";

    public static final String USER = "bos_user";

    public static final String TRIPREQ = "er_tripreq";

    public static final String DAILYVEHICLE = "er_dailyvehicle";

    /**
     * 保存数据映射
    * @param dataMappingList  tripSyncDataMappingModels
     */
    public static void saveTripSyncDataMapping(List<TripSyncDataMappingModel> dataMappingList) {

        // A null or empty list saves nothing.
        if (dataMappingList == null || dataMappingList.size() < 1)
            return;

        DynamicObjectType billType= EntityMetadataCache.getDataEntityType("er_tripsync_datamapping");
        List<DynamicObject> dynamicObjects = new LinkedList<>();
        dataMappingList.stream().forEach(dataMapping -> {
            DynamicObject dataMappingInfo = new DynamicObject(billType);
            dataMappingInfo.set("server", dataMapping.getServer());
            dataMappingInfo.set("datatype", dataMapping.getDatatype());
            dataMappingInfo.set("createtime", dataMapping.getCreatetime());
            // createtime comes from the model, while modifytime is set to the current time.
            dataMappingInfo.set("modifytime", new Date());
            // Optional fields are set only when the model provides them, so a null leaves the
            // field's default in place.
            if (dataMapping.getNumber() != null)
                dataMappingInfo.set("number", dataMapping.getNumber());
            if (dataMapping.getInnerdataid() != null)
                dataMappingInfo.set("innerdataid", dataMapping.getInnerdataid());
            if (dataMapping.getOutdataid() != null)
                dataMappingInfo.set("outdataid", dataMapping.getOutdataid());
            dynamicObjects.add(dataMappingInfo);
        });

        // All rows go to the save service in a single call.
        SaveServiceHelper.save((IDataEntityType) billType,dynamicObjects.toArray());
    }

    /**
     *  获取数据映射 number 和 外部id
    * @param server  服务器
    * @param dataType  数据类型
     */
    @Deprecated
    public static HashMap<Object,Object> getNumDataMappingMap(String server,String dataType) {

       QFilter uFilter = new QFilter("server","=",server);
       uFilter.and(new QFilter("datatype","=",dataType));

       // The cast holds because getDataMappingMapByFilter builds a HashMap on both of its return
       // paths.
       return (HashMap<Object, Object>) getDataMappingMapByFilter(uFilter,"number","outdataid");
    }

    /**
     *  获取数据映射 内部id 和 外部id
     * @param server  服务器
     * @param dataType  数据类型
     */
    @Deprecated
    public static HashMap<Object,Object> getIdDataMappingMap(String server,String dataType) {

        QFilter uFilter = new QFilter("server","=",server);
        uFilter.and(new QFilter("datatype","=",dataType));
        return (HashMap<Object, Object>) getDataMappingMapByFilter(uFilter,"innerdataid","outdataid");
    }

    public static Map<Object,Object> getDataMappingMapByFilter(QFilter uFilter, String keyProp, String valueProp){
        // Rows whose external id is 0 are left out, so records with no external counterpart never
        // appear in the result.
        uFilter = uFilter.and(new QFilter("outdataid","!=",0L));
        QFilter[] qFilters= {uFilter};
        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache("er_tripsync_datamapping", "id,datatype,number,innerdataid,outdataid", qFilters);

        // No matching rows gives a new empty map rather than null.
        if(objectDynamicObjectMap==null||objectDynamicObjectMap.size()<1)
            return new HashMap<>();
        Map<Object, Object> dataMappingMap = new HashMap<>(2);
        // When several rows share a key value, a later row overwrites the earlier one.
        objectDynamicObjectMap.values().stream().forEach(mapping ->{
            dataMappingMap.put(mapping.get(keyProp),mapping.get(valueProp));
        });
        return dataMappingMap;

    }

}
