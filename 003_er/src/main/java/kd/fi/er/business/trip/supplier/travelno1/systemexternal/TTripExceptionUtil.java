/*
 * Records failures from supplier calls as er_exceptioninfo records and clears older records for a
 * form. Callers collect error entries into a shared list with buildErrorMap, then pass the list to
 * saveExceptionInfo to write them all at once. deleteLastExceptionInfo removes existing records
 * matched by formid.
 */
package kd.fi.er.business.trip.supplier.travelno1.systemexternal;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class TTripExceptionUtil {

    private static Log logger = LogFactory.getLog(TTripExceptionUtil.class);

    /**
     * 拼接错误数据，动作，错误信息
     * @param entity 业务类型
     * @param key 运行动作
     * @param errorList 装异常信息 的集合
     * @param result 错误消息内容
     */
    public static void buildErrorMap(String entity,String key,List<Map<String,Object>> errorList,String result){
        Map<String,Object> errorMap = new HashMap<>();
        errorMap.put("businesstype",entity);
        errorMap.put("operate",key);
        // formid gets the same value as businesstype, so deleteLastExceptionInfo's formid filter
        // matches records by this business type.
        errorMap.put("formid",entity);
        String errormsg = ResManager.loadKDString("连接超时，请检查服务商配置信息是否正确","TTripExceptionUtil_0","fi-er-business",new Object[0]);
        // A blank result falls back to the localized timeout message. A result of 2000 characters
        // or more is cut to its first 2000 characters, so a 2500-character message keeps 2000.
        errorMap.put("messageinfo",StringUtils.isBlank(result) ? errormsg : (result.length()>=2000 ? result.substring(0,2000) : result));
        errorList.add(errorMap);
    }

    /**
     * 存入异常信息
     */
    public static void saveExceptionInfo(List<Map<String,Object>> errorList){

        // A null or empty list returns before any metadata lookup or save.
        if(errorList == null || errorList.size() < 1){
            return;
        }
        DynamicObjectType billType = EntityMetadataCache.getDataEntityType("er_exceptioninfo");
        List<DynamicObject> dynamicObjects = new LinkedList<>();
        errorList.forEach(v->{
            DynamicObject exceptionInfo = new DynamicObject(billType);
            // Every record gets businessid 0 and status "1", whatever the input map holds.
            exceptionInfo.set("businessid",0);
            exceptionInfo.set("businesstype",v.get("businesstype"));
            exceptionInfo.set("operate",v.get("operate"));
            exceptionInfo.set("status","1");
            exceptionInfo.set("messageinfo",v.get("messageinfo"));
            exceptionInfo.set("formid",v.get("formid"));
            exceptionInfo.set("createtime",new Date());
            exceptionInfo.set("modifytime",new Date());
            exceptionInfo.set("otherinfo","");
            dynamicObjects.add(exceptionInfo);
        });
        // All entries are saved in one batch call.
        SaveServiceHelper.save(billType,dynamicObjects.toArray());
    }

    /**
     * 删除之前的异常信息
     */
    public static void deleteLastExceptionInfo(String formid){
        QFilter filter = new QFilter("formid","=",formid)
                .and("createtime","<=",new Date());
        try{
            DeleteServiceHelper.delete("er_exceptioninfo",new QFilter[]{filter});
        }catch (Exception e){
            logger.info("没有需要删除的异常信息对象！");
        }
    }
}
