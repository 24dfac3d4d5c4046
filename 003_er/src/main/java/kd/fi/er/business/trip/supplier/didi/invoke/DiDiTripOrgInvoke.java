/*
 * Pushes the organization structure to DiDi as budget centers. getInnerData loads the last org
 * sync timestamp and calls queryChangeInfo. queryChangeInfo selects organizations changed since
 * then, or those in an explicit orgList, and builds a signed "add" request for each one plus a
 * signed "edit" request for each one already mapped to a DiDi id. convert passes this map through
 * unchanged. batPushProcess posts each list to its endpoint, saves the returned id mappings and
 * returns "200" or "300". The classes share tripSyncLogParam: a status of B, set when no token is
 * found, makes batPushProcess report "300".
 */
package kd.fi.er.business.trip.supplier.didi.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.trip.model.TripSyncDataMappingModel;
import kd.fi.er.business.trip.service.function.AbstractOrgInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiOrgAndUserInvokeUtil;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncDataMappingUtil;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang3.StringUtils;

public class DiDiTripOrgInvoke extends AbstractOrgInvoke<Set<JSONObject>> {

    @Override
    protected String supplier() {
        return Supplier.DIDI.name();
    }

    @Override
    protected Object getInnerData() {
        // Only the lastsyncorgtamp field is loaded, from the business-info record whose number
        // equals the supplier name.
        bizInfoObject = BusinessDataServiceHelper.loadSingle("er_biz_info", "lastsyncorgtamp", new QFilter[]{new QFilter("number", "=", this.supplier())});
        this.lastSyncOrgTamp = bizInfoObject.getString("lastsyncorgtamp");
        return this.queryChangeInfo();
    }

    private Map<String, JSONArray> queryChangeInfo() {
        Date changetime = TripCommonUtil.convertToDate(this.lastSyncOrgTamp);
        QFilter qFilter = new QFilter("view", "=", 1L);
        // Without an orgList the sync is incremental: rows created or modified at or after the
        // last sync time. With an orgList, the listed orgs are taken regardless of time.
        if (this.params == null || null == this.params.get("orgList")) {
            QFilter createtimeFilter = new QFilter("createtime", ">=", changetime);
            QFilter modifytimeFilter = new QFilter("modifytime", ">=", changetime);
            QFilter timeFilter = createtimeFilter.or(modifytimeFilter);
            qFilter.and(timeFilter);
        } else {
            qFilter.and(new QFilter("org", "in", this.params.get("orgList")));
        }
        // Rows are sorted by level, so the add list follows the hierarchy level order of the
        // structure view.
        DynamicObject[] orgDOs = BusinessDataServiceHelper.load("bos_org_structure", "fullname " +
                        ",number," + " org, org.id，org.name, parent," +
                        "parent.id, createtime, modifytime, isfreeze",
                new QFilter[]{qFilter}, "level");
        // Returning null here leads batPushProcess into its branch for nothing to push.
        if (orgDOs == null || orgDOs.length < 1) {
            this.tripSyncLogParam.setMessage("商旅集成,组织更新,组织为空!");
            return null;
        }
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
        String client_id = supplierMap.get("appkey");
        String access_token = DiDiServiceUtil.getCacheToken(new Date());
        // Status B tells batPushProcess to return "300" instead of treating the run as an empty
        // success.
        if (access_token == null) {
            //设置状态为B
            this.tripSyncLogParam.setMessage("商旅集成,获取滴滴token为空,请检查配置!");
            this.tripSyncLogParam.setStatus("B");
            return null;
        }
        String company_id = supplierMap.get("orationid");
        int type = 1;//公司(1)或部门(2)
        int budget_cycle = 0;//预算周期,0(短期),1(月度),2(季度),3(年度)
        int total_quota = 0;//预算总额,单位：分,0(无限额)
        QFilter uFilter = new QFilter("server", "=", supplier());
        uFilter.and(new QFilter("datatype", "=", "bos_org"));
        // Maps an internal org id to the DiDi budget center id saved by earlier syncs; it decides
        // which orgs also get an edit request.
        Map<Object, Object> dataMappingMap = TripSyncDataMappingUtil.getDataMappingMapByFilter(uFilter, "innerdataid", "outdataid");
        Map<String, JSONArray> postOrgMap = new HashMap<String, JSONArray>();
        JSONArray addOrgList = new JSONArray();
        JSONArray updateOrgList = new JSONArray();
        Arrays.stream(orgDOs).forEach(orgDO -> {
            // 预算中心名称
            String name = orgDO.getString("fullname");
            // The internal org id is sent as out_budget_id, which lets DiDi's response be matched
            // back to the organization.
            String out_budget_id = String.valueOf(orgDO.getLong("org.id"));
            //1 添加组织
            HashMap<String, Object> signMap = new HashMap<>();
            signMap.put("client_id", client_id);
            signMap.put("access_token", access_token);
            signMap.put("company_id", company_id);
            signMap.put("budget_cycle", budget_cycle);
            signMap.put("total_quota", total_quota);
            // The timestamp is taken once per organization, so each request is signed with its own
            // time.
            signMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            signMap.put("type", type);
            signMap.put("name", name);
            signMap.put("out_budget_id", String.valueOf(out_budget_id));
            String signKey = supplierMap.get("reservedfield1");
            String addDeptSign = DiDiServiceUtil.genSign(signMap, signKey);
            // signMap is copied before sign is added, so the later put of "id" into signMap does
            // not reach the add request.
            JSONObject addOrgObj = new JSONObject(new HashMap<>(signMap));
            addOrgObj.put("sign", addDeptSign);
            addOrgList.add(addOrgObj);

            //2 更新组织
            //a获取映射表,是否有外部预算中心的id
            Object externalOrgId = dataMappingMap.get(orgDO.getLong("org.id"));
            // 如果未查询到数据,不加入更新队列
            if (dataMappingMap != null && dataMappingMap.size() > 0 && externalOrgId != null) {
                // An edit request carries the add fields plus the DiDi id, and is signed again so
                // that the signature covers id.
                signMap.put("id", externalOrgId);
                signKey = supplierMap.get("reservedfield1");
                String editDeptSign = DiDiServiceUtil.genSign(signMap, signKey);
                JSONObject editOrgObj = new JSONObject(signMap);
                editOrgObj.put("sign", editDeptSign);
                editOrgObj.remove("sign_key");
                updateOrgList.add(editOrgObj);
            }
        });

        // Both keys are always present, even with empty lists, so a non-null result always takes
        // the posting branch.
        postOrgMap.put("add", addOrgList);
        postOrgMap.put("edit", updateOrgList);
        return postOrgMap;
    }

    @Override
    protected Object convert(Object info) {
        return info;
    }

    @Override
    protected String batPushProcess(Object data) {
        Map<String, JSONArray> postOrgJSONArrayMap = (Map<String, JSONArray>) data;
        if (postOrgJSONArrayMap != null && postOrgJSONArrayMap.size() > 0) {
            // AtomicReference lets postChangeData inside the lambda flip the flag to false on any
            // failed post.
            AtomicReference<Boolean> successflag = new AtomicReference<>(true);
            postOrgJSONArrayMap.forEach((syncKey, postOrgJSONArray) -> {
                String url = "";
                // Only "add" and "edit" map to endpoints; any other key leaves url blank and is
                // skipped. HashMap iteration gives no fixed order between the two.
                switch (syncKey) {
                    case "add":
                        url = (String) ExternalConstants.DIDIURLMAP.get("BudgetCenterAddKey");
                        break;
                    case "edit":
                        url = (String) ExternalConstants.DIDIURLMAP.get("BudgetCenterEditKey");
                        break;
                    default:
                        break;
                }
                if (StringUtils.isNotBlank(url)) {
                    Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
                    String signKey = supplierMap.get("reservedfield1");
                    // The mappings returned for this batch are saved right away, so the next sync
                    // can find the DiDi ids and build edit requests.
                    List<TripSyncDataMappingModel> dataMappingList = DiDiOrgAndUserInvokeUtil.postChangeData(successflag, syncKey, "bos_org", postOrgJSONArray, url, supplier(), tripSyncLogParam, tripSyncLogParamList, signKey);
                    TripSyncDataMappingUtil.saveTripSyncDataMapping(dataMappingList);
                }
            });

            // The result is "300" if any post in either list failed, and "200" only when all of
            // them succeeded.
            String code = "300";
            if (successflag.get()) {
                code = "200";
            }
            return code;
        }
        String code = "200";
        //日志状态为B(获取token失败)时返回300
        if (this.tripSyncLogParam.getStatus().equals("B")) {
            code = "300";
        }
        this.tripSyncLogParam.setMessage("商旅集成,组织更新,组织为空!");
        return code;
    }
}
