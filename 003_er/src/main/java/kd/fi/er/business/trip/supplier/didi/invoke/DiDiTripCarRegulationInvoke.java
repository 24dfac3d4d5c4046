/*
 * Pulls DiDi's car-use regulations and mirrors them into er_trip_carregulation records. process
 * signs a GET request with the cached access token and stores the URL, request, response and an A
 * or B status on the inherited tripSyncLogParam. convert matches each returned regulation to a
 * stored record by number, updating it or creating a new one, and saveInfos writes that list in a
 * single save. Stored regulations absent from the reply are neither changed nor removed.
 */
package kd.fi.er.business.trip.supplier.didi.invoke;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.service.function.template.InPutFunctionTemp;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.common.ExternalConstants;

/**
 * 商旅集成,获取滴滴出差用车制度
 *
 */
public class DiDiTripCarRegulationInvoke extends InPutFunctionTemp<JSONObject> {
    private static Log logger = LogFactory.getLog(DiDiTripCarRegulationInvoke.class);

    @Override
    protected String supplier() {
        return Supplier.DIDI.name();
    }

    @Override
    protected String function() {
        return "tripCarRegulationInvoke";
    }

    @Override
    protected JSONObject process(Map<String, ? extends Object> params) throws TripException {
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
        String client_id = supplierMap.get("appkey");
        String company_id = supplierMap.get("orationid");
        // Without a cached token no request is sent and null is returned; convert answers a null
        // value by setting a log message and returning null.
        String access_token = DiDiServiceUtil.getCacheToken(new Date());
        if (access_token == null) {
            return null;
        }
        // The signed fields are client_id, company_id, access_token and timestamp; the request
        // parameters repeat them and add the resulting sign.
        HashMap<String, Object> signMap = new HashMap<>();
        signMap.put("client_id", client_id);
        signMap.put("company_id", company_id);
        signMap.put("access_token", access_token);
        signMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String signKey = supplierMap.get("reservedfield1");
        String regulationSign = DiDiServiceUtil.genSign(signMap, signKey);
        Map<String, Object> regulationparamMap = new HashMap<>();
        regulationparamMap.put("client_id", client_id);
        regulationparamMap.put("company_id", company_id);
        regulationparamMap.put("access_token", access_token);
        regulationparamMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        regulationparamMap.put("sign", regulationSign);
        tripSyncLogParam.setRequesturl((String)ExternalConstants.DIDIURLMAP.get("regulationGetKey"));
        JSONObject result = HttpServiceHelper.doGet((String)ExternalConstants.DIDIURLMAP.get("regulationGetKey"),
            regulationparamMap, JSONObject.class);
        tripSyncLogParam.setRequestdata(regulationparamMap);
        tripSyncLogParam.setResponsedata(result);
        // errno is read through String.valueOf, so a numeric or a text zero both give status A.
        // Any other number gives B, and a non-numeric value makes parseInt throw.
        if (Integer.parseInt(String.valueOf(result.get("errno"))) == 0) {
            tripSyncLogParam.setStatus("A");
        } else {
            tripSyncLogParam.setStatus("B");
        }
        return result;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected Object convert(JSONObject value) throws TripException {
        if (value == null) {
            tripSyncLogParam.setMessage("商旅集成,获取滴滴出差用车制度返回数据为空.");
            return null;
        }
        String setectProperties =
            "id,number,name,status,enable,createtime,modifytime,scenetype,isapprove,isusequota";
        DynamicObject[] regulationObjs =
            BusinessDataServiceHelper.load("er_trip_carregulation", setectProperties, new QFilter[] {});
        // Existing records are keyed by number; if two share a number, the one loaded later is
        // kept.
        Map<String, DynamicObject> regulationMap = new HashMap<>(regulationObjs.length);
        for (DynamicObject reObject : regulationObjs) {
            regulationMap.put(reObject.getString("number"), reObject);
        }
        DynamicObjectType billType;
        // New records need the entity type. It is taken from a loaded record when one exists, and
        // otherwise from the metadata cache, so the first sync into an empty table still works.
        if (regulationObjs.length > 0) {
            billType = regulationObjs[0].getDynamicObjectType();
        } else {
            billType = EntityMetadataCache.getDataEntityType("er_trip_carregulation");
        }
        List<DynamicObject> regulationDynamicObjectList;
        // Each element of data is cast to a HashMap of DiDi's field names; regulation_id becomes
        // the record number used for matching.
        ArrayList regulationArray = (ArrayList)value.get("data");
        regulationDynamicObjectList = new ArrayList<>(regulationArray.size());
        for (int i = 0; i < regulationArray.size(); i++) {
            HashMap<String, Object> regulationData = (HashMap<String, Object>)regulationArray.get(i);
            String sceneType = (String)regulationData.get("scene_type");
            String regulationNumber = (String)regulationData.get("regulation_id");
            String regulationName = (String)regulationData.get("regulation_name");
            Object rl_status = regulationData.get("regulation_status");
            // Status, quota and approval flags may arrive as numbers or strings; converting
            // through String.valueOf lets both compare as text, and a missing value stays null.
            String regulationStatus = rl_status == null ? null : String.valueOf(rl_status);
            Object rl_use_quota = regulationData.get("is_use_quota");
            String isUseQuotaStr = rl_use_quota == null ? null : String.valueOf(rl_use_quota);
            Object rl_is_approve = regulationData.get("is_approve");
            String isApproveStr = rl_is_approve == null ? null : String.valueOf(rl_is_approve);
            // Only an exact "0" means false: "0" gives false, "1" gives true, and a missing field
            // (null) also gives true.
            boolean isUseQuota = "0".equals(isUseQuotaStr) ? false : true;
            boolean isApprove = "0".equals(isApproveStr) ? false : true;
            DynamicObject regulationObjValue = regulationMap.get(regulationNumber);
            // A matched record keeps its id and createtime and gets a new modifytime; an unmatched
            // one is created with createtime set and no modifytime.
            if (regulationObjValue != null) {
                regulationObjValue.set("name", regulationName);
                regulationObjValue.set("number", regulationNumber);
                regulationObjValue.set("enable", regulationStatus);
                regulationObjValue.set("scenetype", sceneType);
                regulationObjValue.set("isusequota", isUseQuota);
                regulationObjValue.set("isapprove", isApprove);
                regulationObjValue.set("modifytime", new Date());
            } else {
                regulationObjValue = new DynamicObject(billType);
                regulationObjValue.set("name", regulationName);
                regulationObjValue.set("number", regulationNumber);
                regulationObjValue.set("enable", regulationStatus);
                regulationObjValue.set("scenetype", sceneType);
                regulationObjValue.set("isusequota", isUseQuota);
                regulationObjValue.set("isapprove", isApprove);
                regulationObjValue.set("createtime", new Date());
            }
            // Both updated and new records go into the list, so its size equals the number of
            // entries in data.
            regulationDynamicObjectList.add(regulationObjValue);
        }
        return regulationDynamicObjectList;
    }

    @Override
    protected void saveInfos(Object infos) throws TripException {
        List<DynamicObject> regulationDynamicObjectList = (List<DynamicObject>)infos;
        // An empty or null list skips saving; otherwise all records, new and updated, are logged
        // in full and then saved in one call.
        if (regulationDynamicObjectList != null && regulationDynamicObjectList.size() > 0) {
            String regulationDynamicObjectStr = Arrays.toString(regulationDynamicObjectList.toArray());
            logger.info("商旅集成,开始更新滴滴用车制度:" + regulationDynamicObjectStr);
            SaveServiceHelper.save(regulationDynamicObjectList.toArray(new DynamicObject[regulationDynamicObjectList.size()]));
            logger.info("商旅集成,结束更新滴滴用车制度");
        }
    }
}
