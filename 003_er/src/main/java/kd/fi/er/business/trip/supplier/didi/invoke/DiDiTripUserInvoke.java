/*
 * Builds and pushes DiDi member sync requests from the system's user change records. User rows
 * come from UserHelper either as a full list or as changes since a timestamp, and queryChangeInfo
 * picks which by the sync type in the request map or, failing that, by whether the change time is
 * the initial time. The result is a map keyed "add", "edit" and "del", each holding signed request
 * objects, which batPushProcess posts to the DiDi URL for that key before saving the returned id
 * mappings and reducing the outcome to "200" or "300". Failures before pushing are recorded on the
 * inherited tripSyncLogParam, whose "B" status batPushProcess reads back.
 */
package kd.fi.er.business.trip.supplier.didi.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.RefObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.model.TripSyncDataMappingModel;
import kd.fi.er.business.trip.service.function.AbstractUserInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiOrgAndUserInvokeUtil;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.util.SyncUserTypeEnum;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncDataMappingUtil;
import kd.fi.er.business.trip.util.UserHelper;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state of its own besides the logger; lastSyncPeopleTamp, bizInfoObject and the log
 * parameters are inherited fields.
 */
public class DiDiTripUserInvoke extends AbstractUserInvoke<Set<JSONObject>> {
    private static Log logger = LogFactory.getLog(DiDiTripUserInvoke.class);

    @Override
    protected String supplier() {
        return Supplier.DIDI.name();
    }

    @Override
    protected Object getInnerData() {
        //获取滴滴同步人员时间
        bizInfoObject = BusinessDataServiceHelper.loadSingle("er_biz_info",
                "lastsyncpeopletamp",
                new QFilter[]{new QFilter("number", "=", supplier())});
        // Stores the last people sync time in the inherited field, then fetches from page 1 with a
        // page size of 1000000 and no request map, so the sync type falls back to the change-time
        // check.
        lastSyncPeopleTamp = bizInfoObject.getString("lastsyncpeopletamp");
        return queryChangeInfo(lastSyncPeopleTamp, 1, 1000000, null);
    }

    @Override
    protected Object getInnerData(String changeTime, Integer pageIndex, Integer pageSize, Map<String, Object> map) {
        // Paged entry point: the same lookup as above but with the caller's change time, page and
        // request map.
        return queryChangeInfo(changeTime, pageIndex, pageSize, map);
    }

    /**
     * The org mapping is loaded once here and shared by the add and edit builders. An explicit
     * sync type in the map wins; with neither type, an initial change time gives a full load and
     * any later time a delta load.
     */
    private Map<String, JSONArray> queryChangeInfo(String changeTime, Integer pageIndex, Integer pageSize, Map<String, Object> map) {
        //获取部门内外部id映射关系
        QFilter uFilter = new QFilter("server","=",supplier());
        uFilter.and(new QFilter("datatype","=","bos_org"));
        // Keys are inner department ids and values are external ids; the builders look up each
        // user's dptId in it.
        Map<Object, Object> dataOrgMappingMap = TripSyncDataMappingUtil.getDataMappingMapByFilter(uFilter, "innerdataid","outdataid");
        kd.fi.er.business.trip.util.SyncUserTypeEnum userTypeEnum = UserHelper.getSyncType(map);
        if (userTypeEnum == SyncUserTypeEnum.SYNC_BY_USER) {
            return getAllUserInfos(pageIndex, pageSize, dataOrgMappingMap,map);
        }else if (userTypeEnum == SyncUserTypeEnum.SYNC_BY_ORG) {
            return getChangedUserMap(changeTime, pageIndex, pageSize, dataOrgMappingMap, map);
        }

        if (TripCommonUtil.isInitTime(TripCommonUtil.convertToDate(changeTime))) {
            return getAllUserInfos(pageIndex, pageSize, dataOrgMappingMap, map);
        } else {
            return getChangedUserMap(changeTime, pageIndex, pageSize, dataOrgMappingMap,map);
        }
    }

    /**
     * 获得用户全量数据
     */
    private Map<String, JSONArray> getAllUserInfos(Integer pageIndex, Integer pageSize, Map<Object, Object> dataOrgMappingMap,Map<String, Object> map) {
        // Full load: every user becomes an add request, and nothing is edited or deleted in this
        // path.
        List<Map<String, Object>> userObjAlls = UserHelper.getAllUserChangeInfos(pageIndex,pageSize,map);
        //排除type为4的人员
        userObjAlls = userObjAlls.stream().filter(m -> !"4".equals(m.get("type"))).collect(Collectors.toList());
        // Type 4 rows are dropped above, so a list holding only type 4 users ends with the
        // empty-user message.
        if (userObjAlls != null && userObjAlls.size() >= 1) {
            Map<String, JSONArray> postUserMap = new HashMap<String, JSONArray>();
            // Client id, company id and signing key come from the DiDi service config under
            // appkey, orationid and reservedfield1.
            Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
            String client_id = supplierMap.get("appkey");
            String company_id = supplierMap.get("orationid");
            String signKey = supplierMap.get("reservedfield1");
            String access_token = DiDiServiceUtil.getCacheToken(new Date());
            // Without a token no request can be signed; status B makes batPushProcess report 300
            // for the null result.
            if (access_token == null) {
                tripSyncLogParam.setMessage("商旅集成,获取滴滴token为空,请检查配置!");
                tripSyncLogParam.setStatus("B");
                return null;
            }
            JSONArray addUserList = new JSONArray();
            for (Map userObjAll : userObjAlls) {
                buildAddUserList(userObjAll.get("phone"), userObjAll.get("name"), userObjAll.get("number"), userObjAll.get("dptId"), client_id, company_id, access_token, signKey, dataOrgMappingMap, addUserList);
            }
            postUserMap.put("add", addUserList);
            return postUserMap;
        }
        // Status is left unchanged here, so batPushProcess treats this null result as code 200.
        tripSyncLogParam.setMessage("商旅集成,全量更新,人员为空,请检查人员信息!");
        return null;
    }

    /**
     * 构造人员添加时参数
     */
    private void buildAddUserList(Object phone, Object name, Object number, Object dptId,
                                  String client_id, String company_id, String access_token, String signKey,
                                  Map<Object, Object> dataMappingMap, JSONArray addUserList) {
        // Each request carries its own timestamp in seconds, taken when the entry is built.
        HashMap<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("client_id", client_id);
        signMap.put("company_id", company_id);
        signMap.put("access_token", access_token);
        signMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        JSONObject userDataJsonObject = new JSONObject();
        userDataJsonObject.put("phone", phone);//手机
        userDataJsonObject.put("realname", name);//姓名
        userDataJsonObject.put("employee_number", number);//工号
        //通过id映射关系取外部组织信息,只传映射关系存在的组织
        Object externalDptId = dataMappingMap.get(dptId);
        logger.info("商旅集成,人员同步：dptId：",dptId);
        logger.info("商旅集成,externalDptId：",externalDptId);
        // budget_center_id is sent only for a mapped department; e.g. dptId 10 mapped to 7788
        // sends 7788, while an unmapped dptId sends no budget_center_id at all.
        if (dataMappingMap != null && dataMappingMap.size() > 0) {
            if (externalDptId != null) {
            userDataJsonObject.put("budget_center_id", dataMappingMap.get(dptId));
        }}
        // data is serialized to a string before signing, so the sign covers the JSON text as it is
        // posted.
        signMap.put("data", userDataJsonObject.toString());
        // The sign is computed over signMap before the sign key is added, so sign itself is not
        // part of the signed content.
        String addUserSign = DiDiServiceUtil.genSign(signMap, signKey);
        // The posted object holds the signed fields plus sign.
        JSONObject addUserObj = new JSONObject(signMap);
        addUserObj.put("sign", addUserSign);
        addUserList.add(addUserObj);
    }
    /**
     * 构造人员修改时参数,仅处理外部人员映射关系存在的人员
     */
    private void buildEditUserList(Object userId, Object phone, Object name, Object number, Object dptId,
                                   String client_id, String company_id, String access_token, String signKey,
                                   Map<Object, Object> dataOrgMappingMap, Map<Object, Object> dataUserMappingMap, JSONArray editUserList) {
        // Users are matched by employee number; a user with no DiDi member id mapped is skipped,
        // since an edit needs member_id.
        Object externalNumber = dataUserMappingMap.get(number);
        if(dataUserMappingMap == null ||dataUserMappingMap.size() ==0||externalNumber==null){
            return;
        }{
            HashMap<String, Object> signMap = new HashMap<String, Object>();
            signMap.put("client_id", client_id);
            signMap.put("company_id", company_id);
            signMap.put("access_token", access_token);
            signMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // member_id is the external id and sits among the signed fields, outside data.
            signMap.put("member_id", dataUserMappingMap.get(number));
            JSONObject userDataJsonObject = new JSONObject();
            userDataJsonObject.put("phone", phone);//手机
            userDataJsonObject.put("realname", name);//姓名
            userDataJsonObject.put("employee_number", number);//工号
            //通过id映射关系取外部组织信息,只传映射关系存在的组织
            Object externalDptId = dataOrgMappingMap.get(dptId);
            logger.info("商旅集成,人员同步：dptId：",dptId);
            logger.info("商旅集成,externalDptId：",externalDptId);
            if (dataOrgMappingMap != null &&dataOrgMappingMap.size() > 0) {
                if (externalDptId != null) {
                    userDataJsonObject.put("budget_center_id", externalDptId);
                }
            }
            signMap.put("data", userDataJsonObject.toString());
            String editUserSign = DiDiServiceUtil.genSign(signMap, signKey);
            JSONObject editUserObj = new JSONObject(signMap);
            editUserObj.put("sign", editUserSign);
            editUserList.add(editUserObj);
        }
    }

    /**
     * 构造人员删除时传输参数
     */
    private void buildDelUserList(String client_id, String company_id, String access_token, String signKey, String userIdDelGroup, JSONArray delUserList) {
        HashMap<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("client_id", client_id);
        signMap.put("company_id", company_id);
        signMap.put("access_token", access_token);
        signMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // member_id may hold several external ids joined by underscores, e.g. 501_502_503, so one
        // request covers a whole group; it is empty when no id in the group was mapped.
        signMap.put("member_id", userIdDelGroup);
        String delUserSign = DiDiServiceUtil.genSign(signMap, signKey);
        JSONObject delUserObj = new JSONObject(signMap);
        delUserObj.put("sign", delUserSign);
        delUserList.add(delUserObj);
    }

    /**
     * 获得用户上次同步后的差量数据
     */
    private Map<String, JSONArray> getChangedUserMap(String changeTime, Integer pageIndex, Integer pageSize, Map<Object, Object> dataOrgMappingMap,Map<String, Object> map) {
        // Delta load: only users changed since the last sync time, paged by the caller.
        Date changeDate = TripCommonUtil.convertToDate(changeTime);
        List<Map<String, Object>> userChangeInfos = UserHelper.getUserChangeInfosByTime(pageIndex, pageSize, changeDate,map);
        if (userChangeInfos != null && userChangeInfos.size() >= 1) {
            Map<String, JSONArray> postUserMap = new HashMap<String, JSONArray>();
            Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
            String client_id = supplierMap.get("appkey");
            String company_id = supplierMap.get("orationid");
            String signKey = supplierMap.get("reservedfield1");
            String access_token = DiDiServiceUtil.getCacheToken(new Date());
            if (access_token == null) {
                tripSyncLogParam.setMessage("商旅集成,获取滴滴token为空,请检查配置!");
                tripSyncLogParam.setStatus("B");
                return null;
            }
            //获取人员内外部id映射关系,构造人员编号
            QFilter uFilter = new QFilter("server","=",supplier());
            uFilter.and(new QFilter("datatype","=", "bos_user"));
            Map<Object, Object> dataUserMappingMap = TripSyncDataMappingUtil.getDataMappingMapByFilter(uFilter, "number","outdataid");
            JSONArray addUserList = new JSONArray();
            // Adds use every matching change row, not only the latest per user, so a user with two
            // type 1 or 5 rows in the page yields two add requests.
            userChangeInfos.stream()
                    .filter(userChangeObjMap -> userChangeObjMap.get("number") != null && ("1".equals(userChangeObjMap.get("type")) || "5".equals(userChangeObjMap.get("type"))))
                    .collect(Collectors.toList())
                    .forEach(userChangeObjMap -> buildAddUserList(userChangeObjMap.get("phone"), userChangeObjMap.get("name"), userChangeObjMap.get("number"), userChangeObjMap.get("dptId"), client_id, company_id, access_token, signKey, dataOrgMappingMap, addUserList));
            postUserMap.put("add", addUserList);

            //根据id分组,取每个人员最后修改时间的记录
            List<Map<String, Object>> maxTimeUserChangeInfos = new ArrayList<>();
            // For each user id the row with the latest changetime wins; e.g. rows for id 9 at
            // 10:00 with type 2 and at 11:00 with type 3 keep only the type 3 row, so that user is
            // deleted and not edited. Rows without changetime take no part in this choice.
            userChangeInfos.stream().collect(Collectors.groupingBy(v -> v.get("id").toString())).forEach((key, valueList) -> maxTimeUserChangeInfos.add(valueList.stream().filter(v -> v.get("changetime")!= null).max(Comparator.comparing(v -> (Date) v.get("changetime"))).get()));
            JSONArray editUserList = new JSONArray();
            //修改人员信息
            maxTimeUserChangeInfos.stream()
                    .filter(userChangeObjMap -> userChangeObjMap.get("number") != null && "2".equals(userChangeObjMap.get("type")))
                    .collect(Collectors.toList())
                    .forEach(userChangeObjMap -> buildEditUserList(userChangeObjMap.get("id"), userChangeObjMap.get("phone"), userChangeObjMap.get("name"), userChangeObjMap.get("number"), userChangeObjMap.get("dptId"), client_id, company_id, access_token, signKey, dataOrgMappingMap, dataUserMappingMap, editUserList));
            // add and edit are always put, even when empty; del is put only when there are
            // deletions.
            postUserMap.put("edit", editUserList);

            List<Map<String, Object>> delUserChangeInfos = new ArrayList<>();
            JSONArray delUserList = new JSONArray();

            //type为3或4的人员推送删除
            delUserChangeInfos = maxTimeUserChangeInfos.stream().filter(userChangeDO -> userChangeDO.get("number") != null && ("3".equals(userChangeDO.get("type")) || "4".equals(userChangeDO.get("type")))).collect(Collectors.toList());
            if (delUserChangeInfos.size() > 0) {
                // Group count is size/100+1: 250 deletions give 3 groups of 100, 100 and 50, while
                // 200 give 3 groups with the last one empty, which still produces a request with
                // an empty member_id.
                int size = delUserChangeInfos.size() / 100 + 1;
                Map<Integer, List> userMapGroup = new HashMap<Integer, List>(size);//每隔100分一组
                for (int i = 0; i < size; i++) {
                    userMapGroup.put(i, new ArrayList<>(100));
                }
                for (int i = 0; i < delUserChangeInfos.size(); i++) {
                    int index = i / 100;
                    userMapGroup.get(index).add(delUserChangeInfos.get(i).get("number"));
                }
                for (int i = 0; i < userMapGroup.size(); i++) {
                    List userMapGroupList = userMapGroup.get(i);
                    StringBuilder userIdSb = new StringBuilder();
                    for (int j = 0; j < userMapGroupList.size(); j++) {
                        //转换用户id为外部id
                        String innerNumber = (String) userMapGroupList.get(j);
                        // Mapping values are cast to Long; unmapped numbers and id 0 are left out
                        // of the joined string.
                        Long outerUserId = (Long) dataUserMappingMap.get(innerNumber);
                        if (outerUserId != null && outerUserId != 0) {
                            if ("".equals(userIdSb.toString())) {
                                userIdSb = userIdSb.append(outerUserId);
                            } else {
                                userIdSb = userIdSb.append("_").append(outerUserId);
                            }
                        }
                    }
                    buildDelUserList(client_id, company_id, access_token, signKey, userIdSb.toString(), delUserList);
                }
                postUserMap.put("del", delUserList);
            }
            //整合addUserList,editUserList,delUserList
            return postUserMap;
        }
        tripSyncLogParam.setMessage("商旅集成,差量更新,差量人员为空!");
        return null;
    }


    @Override
    protected Object convert(Object info) {
        // Data is already in posting form, so it passes through unchanged.
        return info;
    }

    @Override
    protected String batPushProcess(Object data) {

        Map<String, JSONArray> postUserJSONArrayMap = (Map<String, JSONArray>) data;
        // Null comes from getInnerData when there was nothing to push or no token; in this class
        // only the token case sets status B, which turns into 300.
        if (postUserJSONArrayMap==null||postUserJSONArrayMap.size() <= 0) {
            String code = "200";
            if (tripSyncLogParam.getStatus().equals("B")){
                code = "300";
            }
            tripSyncLogParam.setMessage("商旅集成,差量更新,差量人员为空!");
            return code;
        }
        // Shared across all three keys and passed to postChangeData; the final code is 200 only if
        // it is still true after every list is posted.
        AtomicReference<Boolean> successflag = new AtomicReference<>(true);//记录前边的任务执行是否成功
        // HashMap iteration gives no fixed order among add, edit and del.
        postUserJSONArrayMap.forEach((syncKey, postUserJSONArray) -> {
            String url = "";
            switch (syncKey) {
                case "add":
                    url = (String) ExternalConstants.DIDIURLMAP.get("memberSingleKey");
                    break;
                case "edit":
                    url = (String) ExternalConstants.DIDIURLMAP.get("memberEditKey");
                    break;
                case "del":
                    url = (String) ExternalConstants.DIDIURLMAP.get("memberDelKey");
                    break;
            }
            // Keys with no URL, or with a URL missing from DIDIURLMAP, are skipped.
            if (StringUtils.isNotBlank(url)) {
                // The signing key is reread from the service config for each key posted.
                Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
                String signKey = supplierMap.get("reservedfield1");
                // refObject collects per-request log entries from postChangeData, which are then
                // added to this invoke's log list.
                RefObject<List<TripSyncLogParam>> refObject = new RefObject<List<TripSyncLogParam>>(new ArrayList<TripSyncLogParam>(10));
                List<TripSyncDataMappingModel> dataMappingList = DiDiOrgAndUserInvokeUtil.postChangeData(
                        successflag,
                        syncKey,
                        "bos_user",
                        postUserJSONArray,
                        url,
                        supplier(),
                        this.tripSyncLogParam,
                        this.tripSyncLogParamList,
                        signKey,refObject);
                // Persists the id mappings that postChangeData returns for this list.
                TripSyncDataMappingUtil.saveTripSyncDataMapping(dataMappingList);
                refObject.getValue().stream().forEach(e -> this.addTripSyncLogParam(e));
            }
        });

        // Defaults to 300 and becomes 200 only when the shared flag stayed true.
        String code = "300";
        if (successflag.get()){
            code = "200";
        }
        return code;
    }

    @Override
    protected boolean syncUserByPage() {
        // Tells the base class that users for this supplier are fetched page by page.
        return true;
    }
}
