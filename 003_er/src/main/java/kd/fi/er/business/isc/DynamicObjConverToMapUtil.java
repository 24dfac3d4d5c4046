/*
 * Flattens a platform data entity into nested maps of plain values that the integration service
 * can translate for the target system. convertDynamicObjToMap walks the entity type's declared
 * properties and handles each one by its kind. Referenced records shrink to their primary key, and
 * entry collections recurse into lists of maps. Multilingual text becomes a locale-to-text map,
 * and multi-reference fields become lists of keys. The two private helpers serve that walk, and no
 * state is kept between calls.
 */
package kd.fi.er.business.isc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;

/**
 * 由于EAS那边需要的参数类型为Map<String,Object>,所以在业务系统需要转换成map对象
 *
 */
public class DynamicObjConverToMapUtil {

    /**
     * Every produced map, each nested entry map included, carries the entity's primary key under
     * ID and the literal name of the key field under PK.
     */
    public static final String ID = "$id";
    public static final String PK = "$pk";

    /**
     * 单据体单据头转成map
     * @param object
     * @return
     */
    public static Map<String, Object> convertDynamicObjToMap(DynamicObject object) {

        // A null entity gives this map back empty, so callers never receive null.
        Map<String, Object> dataMap = new HashMap<>();

        if (object != null) {
            dataMap.put(ID, object.getPkValue());
            dataMap.put(PK, "id");
            DataEntityPropertyCollection entityProperties = object.getDataEntityType().getProperties();
            for (IDataEntityProperty entityProperty : entityProperties) {
                String propStr = entityProperty.getName();
                // The locale rows stored under this property are read only by the multilingual
                // branch below, never copied under their own key.
                if(propStr.equals("multilanguagetext")){
                    continue;//多语言字段直接跳过不需要使用 ,map结构走另外一套格式
                }

                Object fieldValue = object.get(propStr);

                // Branches are tested in order and the first match wins; a property matching none
                // of them is left out of the map.
                if(entityProperty instanceof BasedataProp){//基础资料类型

                    // A reference holding a loaded record is reduced to its key; any other value,
                    // null included, is copied as is.
                    if(fieldValue instanceof DynamicObject){
                        DynamicObject prop = (DynamicObject) fieldValue;
                        dataMap.put(propStr, prop.getPkValue());
                    }else {
                        dataMap.put(propStr, fieldValue);
                    }

                }else if(entityProperty instanceof EntryProp) {//单据体字段类型

                    List<Map<String, Object>> paramMap = new ArrayList<>();
                    DynamicObjectCollection dycollentr = object.getDynamicObjectCollection(propStr);
                    // Each entry row goes through this same method, so nested entries become lists
                    // of maps at any depth, each with its own $id and $pk.
                    for (DynamicObject mTempDo : dycollentr) {
                        Map<String, Object> paramMapTemp = convertDynamicObjToMap(mTempDo);
                        paramMap.add(paramMapTemp);
                    }
                    dataMap.put(propStr, paramMap);

                }else if(entityProperty instanceof MuliLangTextProp) {//多语言

                    Object mulLangObj = object.get("multilanguagetext");
                    LocaleDynamicObjectCollection mulLangColl  = (LocaleDynamicObjectCollection)mulLangObj;

                    Map<String, Object> mulLangTemp = new HashMap<>();
                    // Each locale row adds one key, its localeid, mapped to that row's column
                    // named after this property; two rows give a two-key map.
                    for (DynamicObject mulLangTempDo : mulLangColl) {
                        mulLangTemp.put(mulLangTempDo.getString("localeid"),mulLangTempDo.get(propStr));
                    }
                    dataMap.put(propStr, mulLangTemp);
                }else if(entityProperty instanceof MulBasedataProp){//多基础资料

                    Object mulBase = object.get(propStr);
                    // When the value is not a collection, null included, no key is written for the
                    // field.
                    if(mulBase instanceof DynamicObjectCollection){
                        DynamicObjectCollection mulBaseColl=object.getDynamicObjectCollection(propStr);
                        List<Object> mulBaseTemp = getMulBaseDataOfId(mulBaseColl);
                        dataMap.put(propStr, mulBaseTemp);
                    }
                }else if(isSimpleProp(entityProperty)){//简单类型:文本/日期/下拉框/布尔
                    dataMap.put(propStr, object.get(propStr));
                }
            }
        }

        return dataMap;
    }

    private static boolean isSimpleProp(IDataEntityProperty entityProperty){
        return entityProperty instanceof ComboProp
               || entityProperty instanceof FieldProp
               || entityProperty instanceof BooleanProp
               || entityProperty instanceof DateTimeProp;
    }

    // 保存基础资料的id
    private static List<Object> getMulBaseDataOfId(DynamicObjectCollection dynamicObjects) {
        List<Object> reList = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Null elements and elements whose string form is empty are skipped, so the list can
            // be shorter than the collection.
            if(null == dynamicObject || dynamicObject.toString().length() == 0){
                continue;
            }
            reList.add(dynamicObject.getPkValue());
        }
        return reList;
    }
}
