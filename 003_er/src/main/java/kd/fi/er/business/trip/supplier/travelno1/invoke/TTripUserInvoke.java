/*
 * Collects employee change records for the travel supplier and turns them into staff entries that
 * are posted to the supplier's API. getInnerData reads the last people-sync timestamp from the
 * er_biz_info record into inherited fields, then goes through queryChangeInfo, which picks a full
 * load or a changes-since-timestamp load by sync type. Both loaders keep each user's newest record
 * and build JSON entries through buildNewMap under the single key "staffUniversalHandle".
 * batPushProcess then posts each key's array to the URL configured for it, collects log entries
 * and returns "200" or "300".
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.trip.dao.UserDao;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.service.function.AbstractUserInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.SyncUserTypeEnum;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.UserHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 商旅平台同步用户
 */
public class TTripUserInvoke extends AbstractUserInvoke {
    @Override
    protected String supplier() {
        return Supplier.CHAILVYIHAO.name();
    }

    @Override
    protected Object getInnerData() {
        // Fills the inherited bizInfoObject and lastSyncPeopleTamp fields before querying, so the
        // stored timestamp is the filter for the change query and also stays available to the base
        // class.
        bizInfoObject = BusinessDataServiceHelper.loadSingle("er_biz_info", "lastsyncpeopletamp",
                new QFilter[]{new QFilter("number", "=", supplier())});
        lastSyncPeopleTamp = bizInfoObject.getString("lastsyncpeopletamp");

        // Asks for page 1 with a page size of 1000000, so a single call covers the whole result in
        // practice.
        return queryChangeInfo(lastSyncPeopleTamp, 1, 1000000, null);
    }

    @Override
    protected Object getInnerData(String changeTime, Integer pageIndex, Integer pageSize,
                                  Map map) {
        // Paged variant with the same routing, taking the timestamp, page and parameters from the
        // caller.
        return queryChangeInfo(changeTime, pageIndex,pageSize, map);
    }

    private Map<String, JSONArray> queryChangeInfo(String changeTime, Integer pageIndex, Integer pageSize, Map<String, Object> map){
        // By-user sync always loads the full records of the selected users, and by-org sync loads
        // changes after changeTime. Any other type loads everything only when changeTime counts as
        // the initial time, and otherwise loads only the changes.
        SyncUserTypeEnum userTypeEnum = UserHelper.getSyncType(map);
        if(userTypeEnum == SyncUserTypeEnum.SYNC_BY_USER){
            // 单个用户全量同步
            return getAllUserInfos(pageIndex,pageSize,map);
        } else if (userTypeEnum ==  SyncUserTypeEnum.SYNC_BY_ORG){
            // 部门人员增量同步
            return getChangedUserMap(changeTime, pageIndex,pageSize, map);
        } else {
            // 全量同步人员
            if (TripCommonUtil.isInitTime(TripCommonUtil.convertToDate(changeTime))) {
                return getAllUserInfos(pageIndex,pageSize, map);
            }else {
                return getChangedUserMap(changeTime,pageIndex,pageSize, map);
            }
        }
    }

    /**
     * 全量获取人员信息，每个人员取变更时间最新的一条
     *
     * @return 用户信息
     */
    private Map<String, JSONArray> getAllUserInfos(Integer pageIndex,Integer pageSize,Map<String,Object> map) {
        // Service settings for the supplier supply the company id, company name and system id that
        // are stamped on every entry.
        Map<String,String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
        String companyId = supplierMap.get("orationid");
        String companyName = supplierMap.get("reservedfield1");
        String systemID = supplierMap.get("reservedfield5");
        // Rows are field-name maps, and one user id can appear in several rows, so the rows are
        // reduced per user below.
        List<Map<String,Object>> dosAlls = UserHelper.getAllUserChangeInfos(pageIndex,pageSize,map);
        // Ids arrive as strings here and are parsed to Long, because the reimbursement-level map
        // is keyed by Long user id.
        Map<Long, String> reimburseLevelMap = UserDao.getReimburseLevel(dosAlls.stream()
                .map(e -> Long.parseLong((String) e.get("id"))).collect(Collectors.toSet()));
        Map<String, JSONArray> dataMap = new HashMap<>();
        JSONArray newList = new JSONArray();
        List<Map<String, Object>> maxTimeUserChangeInfos = new ArrayList<>();
        // Groups rows by id and keeps the row with the latest changetime, dropping rows whose
        // changetime is null. Example: rows for id "7" dated 1 Mar and 5 Mar leave only the 5 Mar
        // row.
        dosAlls.stream().collect(Collectors.groupingBy(v -> v.get("id").toString()))
                .forEach((key, valueList) ->{
                    maxTimeUserChangeInfos.add(valueList.stream().filter(v -> v.get("changetime") != null)
                            .max(Comparator.comparing(v -> (Date)v.get("changetime"))).get());
                });
        // Users without an employee number or a department id produce no entry.
        maxTimeUserChangeInfos.stream().filter(userDo -> userDo.get("number")!= null && userDo.get("dptId") != null)
                .forEach(userDo -> {
                    // Gender here collapses to "1" or "0": a blank value or "2" gives "0", and any
                    // other value gives "1". Example: "1" gives "1", "2" gives "0", null gives
                    // "0".
                    buildNewMap(newList, userDo.get("number"), userDo.get("name"),
                            userDo.get("phone"), userDo.get("email"),
                            userDo.get("dptId"), userDo.get("dpt"),
                            companyId,companyName,systemID,
                            reimburseLevelMap.get(Long.valueOf(String.valueOf(userDo.get("id")))),
                            !StringUtils.isBlank((String) userDo.get("gender")) && !"2".equals(userDo.get("gender"))?"1":"0",
                            (String) userDo.get("type"),
                            (String) userDo.get("country")
                            );
                        });
        // The result always holds exactly this one key, even when the array is empty.
        dataMap.put("staffUniversalHandle", newList);
        return dataMap;
    }

    private Map<String, JSONArray> getChangedUserMap(String changeTime,Integer pageIndex,Integer pageSize,Map<String,Object> paramMap) {
        // changeTime is parsed as a date. With no changed rows the method returns null, and
        // batPushProcess treats null as nothing to push.
        List<Map<String,Object>> userChangeInfos = UserHelper.getUserChangeInfosByTime(pageIndex, pageSize, DateUtils.parseDate(changeTime), paramMap);
        if (userChangeInfos == null || userChangeInfos.size() < 1) {
            return null;
        }
        // Distinct ids allow one bulk query each for reimbursement level and gender, instead of
        // one query per user.
        final Set<Long> userIDSet = new HashSet(userChangeInfos.size());
        for (int i = 0; i < userChangeInfos.size(); i++) {
            Map<String, Object> map = userChangeInfos.get(i);
            userIDSet.add(Long.valueOf(map.get("id").toString()));
        }
        Map<Long, String> reimburseLevelMap = UserDao.getReimburseLevel(userIDSet);
        // Unlike the full load, gender comes from bos_user and keeps its stored code, with blank
        // or "2" turned into "0".
        Map<Long,String> userGenderMap = getUserGender(userIDSet);
        Map<String,String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
        String companyId = supplierMap.get("orationid");
        String companyName = supplierMap.get("reservedfield1");
        String systemID = supplierMap.get("reservedfield5");
        Map<String, JSONArray> dataMap = new HashMap<>();
        JSONArray newList = new JSONArray();
        List<Map<String, Object>> maxTimeUserChangeInfos = new ArrayList<>();
        userChangeInfos.stream().collect(Collectors.groupingBy(v -> v.get("id").toString()))
                .forEach((key, valueList) ->{
                    maxTimeUserChangeInfos.add(valueList.stream().filter(v -> v.get("changetime") != null)
                            .max(Comparator.comparing(v -> (Date)v.get("changetime"))).get());
                });
        // Only the employee number is required here, so an entry may carry a null department id.
        maxTimeUserChangeInfos.stream()
                .filter(userChangeDO -> userChangeDO.get("number") != null)
                .collect(Collectors.toList())
                .forEach(userChangeDO -> {
                            buildNewMap(newList, userChangeDO.get("number"), userChangeDO.get("name"),
                                    userChangeDO.get("phone"), userChangeDO.get("email"),
                                    userChangeDO.get("dptId"), userChangeDO.get("dpt"),
                                    companyId,companyName,systemID,
                                    reimburseLevelMap.get(Long.valueOf(String.valueOf(userChangeDO.get("id")))),
                                    userGenderMap.get(Long.valueOf(String.valueOf(userChangeDO.get("id")))),
                                    (String) userChangeDO.get("type"),
                                    (String) userChangeDO.get("country")
                            );
                        }
                );
        dataMap.put("staffUniversalHandle", newList);
        return dataMap;
    }

    /**
     * Builds one entry: staffInfoTo holds company id, employee number, contact data, gender,
     * status and nationality. deptInfoList holds one department, loginVoucherInfo pairs empID with
     * systemID, and positionName holds the reimbursement level, which may be null.
     */
    private void buildNewMap(JSONArray newList, Object number, Object name, Object phone, Object email, Object dptId,
                             Object dptname, String companyId, String companyName, String systemID,String reimburseleveName,
                             String userGender,String type, String country) {
        JSONObject newObj = new JSONObject();
            JSONObject createUserStaffInfo = new JSONObject();
            createUserStaffInfo.put("outCompanyID",companyId);
            createUserStaffInfo.put("empID",number);
            createUserStaffInfo.put("name",name);
            createUserStaffInfo.put("phone",phone);
            createUserStaffInfo.put("gender",userGender);
            createUserStaffInfo.put("email",email);
            // 0:离职,1:在职,2:在学
            if (Arrays.asList(new String[]{"1", "2", "5"}).contains(type)) {
                createUserStaffInfo.put("empStatus", "1");
            }else if (Collections.singletonList("4").contains(type)){
                createUserStaffInfo.put("empStatus", "0");
            } else if ("3".equals(type)) {
                // 在学
                createUserStaffInfo.put("empStatus","2");
            }
            createUserStaffInfo.put("nationality", country);
            JSONArray deptInfoArray = new JSONArray();
            JSONObject deptInfoList = new JSONObject();
            deptInfoList.put("outDeptNO",dptId);
            deptInfoList.put("deptName",dptname);
            deptInfoArray.add(deptInfoList);
            JSONObject loginVoucherInfo = new JSONObject();
            loginVoucherInfo.put("empID",number);
            loginVoucherInfo.put("systemID",systemID);
            newObj.put("loginVoucherInfo",loginVoucherInfo);
            newObj.put("staffInfoTo",createUserStaffInfo);
            newObj.put("deptInfoList",deptInfoArray);
        newObj.put("positionName",reimburseleveName);
            newList.add(newObj);
    }

    /**
     * Builds a login-account change entry that uses the phone as the account, with
     * loginAccountType 1 and modifyType 0.
     */
    private void buildUpdateMap(JSONArray updateList,Object number,Object phone,String systemID){
        JSONObject updateObj = new JSONObject();
        updateObj.put("empID",number);
        updateObj.put("loginAccount",phone);
        updateObj.put("loginAccountType",1);
        updateObj.put("modifyType",0);
        updateObj.put("systemID",systemID);
        updateList.add(updateObj);
    }

    @Override
    protected Object convert(Object info) {
        // Returns the map unchanged, because the loaders already produce the payload shape.
        return info;
    }

    @Override
    protected String batPushProcess(Object data) {

        // Expects the map built by the loaders, with keys naming the operation and values holding
        // the JSON entries.
        Map<String, JSONArray> userJSONArrayMap = (Map<String, JSONArray>) data;
        if (userJSONArrayMap != null && userJSONArrayMap.size() > 0) {
            // Every postChangeData call gets this shared flag, and the returned code is read from
            // it after all posts are done.
            AtomicReference<Boolean> successflag = new AtomicReference<>(true);
            // Gathers log parameters across all posts, and each one is handed to
            // addTripSyncLogParam after the loop.
            RefObject<List<TripSyncLogParam>> refObject = new RefObject<>(new ArrayList(10));
            userJSONArrayMap.forEach((key, value) -> {
                String url = "";
                // The key chooses which configured URL key is used, and unknown keys are skipped.
                // The loaders in this class only produce "staffUniversalHandle".
                switch (key) {
                    //商旅集成，人员更新
                    case "staffUniversalHandle":
                        url = TripCommonUtil.getTravelNoOneApiUrl("staffUniversalHandle");
                        TTripOrgAndUserInvokeUtil.postChangeData(successflag, "TTripSyncUser", value, url, tripSyncLogParam, tripSyncLogParamList, refObject);
                        break;
                    //商旅集成，人员新增
                    case "new":
                        url = TripCommonUtil.getTravelNoOneApiUrl("adduserurlkey");
                        TTripOrgAndUserInvokeUtil.postChangeData(successflag, "TTripSyncUser", value, url, tripSyncLogParam, tripSyncLogParamList, refObject);
                        break;
                    //商旅集成，人员信息更新
                    case "updateuser":
                        url = TripCommonUtil.getTravelNoOneApiUrl("modifyuserurlkey");
                        TTripOrgAndUserInvokeUtil.postChangeData(successflag, "TTripSyncUser", value, url, tripSyncLogParam, tripSyncLogParamList, refObject);
                        break;
                    //商旅集成，人员其他信息更新
                    case "updatestaff":
                        url = TripCommonUtil.getTravelNoOneApiUrl("modifystaffurlkey");
                        TTripOrgAndUserInvokeUtil.postChangeData(successflag, "TTripSyncUser", value, url, tripSyncLogParam, tripSyncLogParamList, refObject);
                        break;
                    //商旅集成，禁用用户
                    case "disable":
                        url = TripCommonUtil.getTravelNoOneApiUrl("disablestaffurlkey");
                        TTripOrgAndUserInvokeUtil.postChangeData(successflag, "TTripSyncUser", value, url, tripSyncLogParam, tripSyncLogParamList, refObject);
                        break;
                    //商旅集成，启用用户
                    case "enable":
                        // Enabling posts the same array twice: first to the enable-user URL, then
                        // to the enable-staff URL.
                        url = TripCommonUtil.getTravelNoOneApiUrl("enableuserurlkey");
                        TTripOrgAndUserInvokeUtil.postChangeData(successflag, "TTripSyncUser", value, url, tripSyncLogParam, tripSyncLogParamList, refObject);
                        url = TripCommonUtil.getTravelNoOneApiUrl("enablestaffurlkey");
                        TTripOrgAndUserInvokeUtil.postChangeData(successflag, "TTripSyncUser", value, url, tripSyncLogParam, tripSyncLogParamList, refObject);
                        break;
                    default:
                        break;
                }
            });
            refObject.getValue().stream().forEach(e -> {
                addTripSyncLogParam(e);
            });
            // The result is "300" if the flag was cleared during any post, and "200" otherwise.
            String code = "300";
            if (successflag.get()) {
                code = "200";
            }
            return code;
        }
        // A null or empty map records a message on the inherited log parameter and still reports
        // success.
        tripSyncLogParam.setMessage("商旅集成,人员更新,人员为空!");
        return "200";
    }
    /**
     * Loads id and gender from the cached bos_user data, turning a blank value or "2" into "0" and
     * keeping other codes. Ids that are not found get no key, so a lookup for them yields null,
     * and an empty result gives an empty map.
     */
    private Map<Long,String> getUserGender(Set<Long> userIDSet){
        Map<Long,String> paraMap = new HashMap<>();
        QFilter filter = new QFilter("id", "in", userIDSet);
        QFilter[] qFilters = new QFilter[]{filter};
        Map<Object, DynamicObject> userMap = BusinessDataServiceHelper.loadFromCache("bos_user", "id, gender", qFilters);
        if(userMap.size()>0){
            Collection<DynamicObject> values = userMap.values();
            paraMap = new HashMap(userMap.size());
            for(DynamicObject  user : values){
                Long userId = (Long)user.get("id");
                String gender = user.getString("gender");
                if(StringUtils.isBlank(gender)||"2".equals(gender)) {
                    gender = "0";
                }
                paraMap.put(userId,gender);
            }
        }
        return paraMap;
    }

    @Override
    protected boolean syncUserByPage() {
        // Returns true, declaring that this supplier's user sync runs page by page.
        return true;
    }
}
