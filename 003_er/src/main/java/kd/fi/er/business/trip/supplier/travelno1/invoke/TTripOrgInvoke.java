/*
 * Collects organisations from the org structure that changed since the supplier's last sync time,
 * or the ones named in params, and pushes them to the travel supplier. getInnerData reads the
 * last-sync stamp and builds a map from sign to JSON arrays. Each organisation appears in both the
 * "new" and "update" arrays, and in "enable" or "disable" depending on whether it is frozen.
 * batPushProcess sends each array to its endpoint through TTripOrgAndUserInvokeUtil and reports
 * "300" if any request failed.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.service.function.AbstractOrgInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang3.StringUtils;

public class TTripOrgInvoke extends AbstractOrgInvoke {

    private static Log logger = LogFactory.getLog(TTripOrgInvoke.class);

    @Override
    protected String supplier() {
        return Supplier.CHAILVYIHAO.name();
    }

    @Override
    protected Object getInnerData() {
        // 通过数据库标识获取组织的上次拉取时间
        bizInfoObject = BusinessDataServiceHelper.loadSingle("er_biz_info", "lastsyncorgtamp", new QFilter[]{new QFilter("number", "=", supplier())});
        lastSyncOrgTamp = bizInfoObject.getString("lastsyncorgtamp");

        Map<String, JSONArray> orgList = queryChangeInfo();
        return orgList;
    }

    private Map<String, JSONArray> queryChangeInfo() {
        // 1、获取组织
        Date changetime = TripCommonUtil.convertToDate(lastSyncOrgTamp);
        QFilter qFilter = new QFilter("view","=",1L);
        // 未指定组织时，取上次拉取时间之后新增或修改的组织
        if(params != null && null != params.get("orgList")){
            // 只同步指定的组织
            qFilter.and(new QFilter("org","in",params.get("orgList")));
        }else{
            QFilter createtimeFilter = new QFilter("createtime", ">=", changetime);
            QFilter modifytimeFilter = new QFilter("modifytime", ">=", changetime);
            // An organisation qualifies if either its create time or its modify time is at or
            // after the last sync.
            QFilter timeFilter = createtimeFilter.or(modifytimeFilter);
            qFilter.and(timeFilter);
        }
        logger.info("商旅集成,差旅壹号组织,条件：{}",JSON.toJSONString(qFilter)); 
        // Rows are sorted by level, and that order carries into every array built below.
        DynamicObjectCollection orgDOs = QueryServiceHelper.query("bos_org_structure", "number, org, org.name, parent, createtime, modifytime, isfreeze", new QFilter[]{qFilter}, "level");
        logger.info("商旅集成,差旅壹号组织,数量：{}",orgDOs.size());
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
        // orationid is the company id. It is sent with every department and becomes the parent
        // number of top-level organisations.
        String companyId = supplierMap.get("orationid");
        String companyName = supplierMap.get("reservedfield1");
        Map<String, JSONArray> dataMap = new HashMap<>();
        // 修改组织
        JSONArray updateList = new JSONArray();
        JSONArray enableEntryList = new JSONArray();
        // 新增组织
        JSONArray newList = new JSONArray();
        JSONArray disableEntryList = new JSONArray();

        // Every row is added to both the new and update arrays. Only the enable and disable arrays
        // depend on isfreeze.
        orgDOs.stream().forEach(v -> {
            buildNewMap(newList, v, companyId, companyName);
            buildNewMap(updateList, v, companyId, companyName);
            if (v.getBoolean("isfreeze")) {
                buildEnableOrg(disableEntryList, v);
            } else {
                buildEnableOrg(enableEntryList, v);
            }
        });
        // "new" and "update" are always put, even when empty; postChangeData then sends nothing
        // for an empty array. "disable" and "enable" are only put when they have entries.
        dataMap.put(TTripOrgAndUserInvokeUtil.NEWSIGN, newList);
        buildEnableMap(dataMap, TTripOrgAndUserInvokeUtil.DISABLESIGN, disableEntryList, companyId, companyName);
        dataMap.put(TTripOrgAndUserInvokeUtil.UPDATESIGN, updateList);
        buildEnableMap(dataMap, TTripOrgAndUserInvokeUtil.ENABLESIGN, enableEntryList, companyId, companyName);
        logger.info("商旅集成,差旅壹号组织,新增组织数量：{}",newList.size());
        logger.info("商旅集成,差旅壹号组织,修改组织数量：{}",updateList.size());
        return dataMap;
    }

    private void buildNewMap(JSONArray newList, DynamicObject v, String companyId, String companyName) {
        // A parent of 0 marks a top-level organisation, which is attached to the company. For
        // example, parent 0 gives superDeptNO equal to companyId, and parent 1001 gives "1001".
        String parentDeptNO = String.valueOf(v.getLong("parent"));
        if (v.getLong("parent") == 0) {
            parentDeptNO = companyId;
        }
        JSONObject newObj = new JSONObject();
        newObj.put("companyID", companyId);
        newObj.put("companyName", companyName);
        newObj.put("deptNO", v.getLong("org"));
        newObj.put("deptName", v.getString("org.name"));
        // Status is always 1 here, even for frozen organisations. Freezing is sent separately
        // through the disable array.
        newObj.put("status", 1);// 启用状态
        newObj.put("superDeptNO", parentDeptNO);
        newList.add(newObj);
    }

    private void buildEnableOrg(JSONArray entryList, DynamicObject v) {
        JSONObject entryObj = new JSONObject();
        entryObj.put("outDeptNO", v.getLong("org"));
        entryObj.put("deptName", v.getString("org.name"));
        entryList.add(entryObj);
    }

    /**
     * Wraps all entries in one object carrying the company fields. The map value is a one-element
     * array, so the whole list travels as a single data item.
     */
    private void buildEnableMap(Map map, String key, JSONArray entryList, String companyId, String companyName) {
        if (entryList != null && entryList.size() > 0) {
            JSONArray disableList = new JSONArray();
            JSONObject disableObj = new JSONObject();
            disableObj.put("deptInfoRequestBoList", entryList);
            disableObj.put("companyID", companyId);
            disableObj.put("companyName", companyName);
            disableList.add(disableObj);
            map.put(key, disableList);
        }
    }

    @Override
    protected Object convert(Object info) {
        // No conversion: the map from getInnerData is passed on unchanged.
        return info;
    }

    @Override
    protected String batPushProcess(Object data) {
        Map<String, JSONArray> orgJSONArrayMap = (Map<String, JSONArray>)data;
        if (orgJSONArrayMap != null && orgJSONArrayMap.size() > 0) {
            AtomicReference<Boolean> successflag = new AtomicReference<>(true);
            // HashMap iteration decides the order in which new, update, enable and disable
            // requests are sent. A key with no matching case gets an empty URL and is skipped.
            orgJSONArrayMap.forEach((key,value) -> {
                String url="";
                switch (key){
                    case TTripOrgAndUserInvokeUtil.NEWSIGN:url = TripCommonUtil.getTravelNoOneApiUrl("adddepturlkey");break;
                    case TTripOrgAndUserInvokeUtil.UPDATESIGN:url = TripCommonUtil.getTravelNoOneApiUrl("modifydepturlkey");break;
                    case TTripOrgAndUserInvokeUtil.DISABLESIGN:url = TripCommonUtil.getTravelNoOneApiUrl("disabledepturlkey");break;
                    case TTripOrgAndUserInvokeUtil.ENABLESIGN:url = TripCommonUtil.getTravelNoOneApiUrl("enabledepturlkey");break;
                    default:break;
                }
                if (StringUtils.isNotBlank(url))
                    TTripOrgAndUserInvokeUtil.postChangeData(successflag, TTripOrgAndUserInvokeUtil.ORGSIGN, value, url, tripSyncLogParam, tripSyncLogParamList);
            });
            // "300" if any group of any array failed, otherwise "200". Exceptions from
            // postChangeData are not caught here.
            String code = "300";
            if(successflag.get()) code="200";
            return code;
        }
        // An empty or null map is reported as success with an explanatory log message.
        tripSyncLogParam.setMessage("商旅集成,组织更新,组织为空!");
        return "200";
    }
}
