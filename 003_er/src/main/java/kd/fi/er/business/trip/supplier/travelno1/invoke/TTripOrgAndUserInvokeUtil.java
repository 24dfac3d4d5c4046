/*
 * Sends batches of changed organisation or user data to the travel supplier and records one sync
 * log per HTTP request. The caller passes a JSON array, an endpoint URL and a template log. The
 * array is split into groups, and each group is wrapped with an access token read under the entity
 * key and posted. A non-"0" errcode or an unparsable response marks the shared success flag false
 * and the log status "B". The logs go into the caller's list and, when given, into a referenced
 * list.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.dataentity.RefObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TravelNoOneSync;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.business.utils.ErCommonUtils;

public abstract class TTripOrgAndUserInvokeUtil {

    private static Log logger = LogFactory.getLog(TTripOrgAndUserInvokeUtil.class);

    // 公共常量
    public static final String NEWSIGN = "new";
    public static final String UPDATESIGN = "update";
    public static final String DISABLESIGN = "disable";
    public static final String ENABLESIGN = "enable";
    public static final String UPDATEUSERSIGN = "updateuser";
    public static final String UPDATESTAFFSIGN = "updatestaff";
    public static final String ORGSIGN = "TTripSyncOrg";
    public static final String USERSIGN = "TTripSyncUser";

    /**
     * 同步系统变更数据到差旅壹号。
     * @param successflag
     * @param value 分组前数据
     * @param url
     * @param tripSyncLogParam
     */
    public static void postChangeData(AtomicReference<Boolean> successflag, String entity, JSONArray value, String url, TripSyncLogParam tripSyncLogParam, List<TripSyncLogParam> tripSyncLogParamList) {
        // Same as the full overload but without a referenced log list.
        postChangeData(successflag, entity, value, url, tripSyncLogParam, tripSyncLogParamList, null);
    }
    public static void postChangeData(AtomicReference<Boolean> successflag, String entity, JSONArray value, String url, TripSyncLogParam tripSyncLogParam, List<TripSyncLogParam> tripSyncLogParamList, RefObject<List<TripSyncLogParam>> refLogList) {
        // A null or empty array sends nothing and writes no log.
        if (value != null && value.size() >= 1) {
            // Removes the app-cache entry under the entity key, the same key getBodyParams then
            // passes to getCacheToken for every group.
            ErCommonUtils.removeKeyFromAppCache(entity);
            // 分组处理
            Map<Integer, List<JSONObject>> groupPostDataMap = TripSyncConfigUtil.groupPostDataMap(value);
            // Reads groups by index 0 to size minus one, so groupPostDataMap must key its groups
            // that way.
            for (int i = 0; i < groupPostDataMap.size(); i++) {
                // Each request gets its own copy of the template log, so the request, response and
                // status of one group don't overwrite another's.
                TripSyncLogParam currentLog = tripSyncLogParam.clone();
                try {
                    List<JSONObject> currentData = groupPostDataMap.get(i);
                    String currentPostData = getBodyParams(entity, currentData);
                    currentLog.setRequesturl(url);
                    currentLog.setRequestdata(currentPostData);
                    String result = HttpServiceHelper.PostData(url, currentPostData);
                    currentLog.setResponsedata(result);
                    // 执行成功比较特殊, 不能单纯的使用日志的状态
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject != null && jsonObject.getString("errcode") == null) {
                        logger.info("差旅壹号人员或组织: " + jsonObject.toJSONString());
                    }
                    // A null response, a missing errcode or any code other than "0" counts as
                    // failure. The flag is cleared, but the remaining groups are still posted.
                    if(jsonObject == null || !"0".equals(jsonObject.getString("errcode"))){
                        // 日志中只输出业务数据，不输出access_token
                        logger.info(String.format("商旅集成,差旅壹号人员或组织,同步 [%s] 数据到差旅壹号失败,上送数据postdata: %s,报错信息errmsg:%s", entity, JSONArray.toJSONString(currentData), result));
                        successflag.set(false);
                        currentLog.setStatus("B");
                    }
                }catch (Exception ex) {
                    currentLog.setResponsedata(ex.getMessage());
                    // Exceptions propagate and stop the remaining groups. The finally block still
                    // records this group's log with the exception message as its response.
                    throw ex;
                }finally {
                    tripSyncLogParamList.add(currentLog);
                    if(null!=refLogList)
                        refLogList.getValue().add(currentLog);
                }
            }
        }
    }

    /**
     * 获取httpinvoke参数
     * @param entity
     * @param bodyData
     * @return
     */
    private static String getBodyParams(String entity, List<JSONObject> bodyData) {
        // 打包数据
        JSONObject jsonObject = new JSONObject();
        // The token is looked up by entity key, so organisation and user syncs use separate cache
        // entries.
        jsonObject.put("access_token", TravelNoOneSync.getCacheToken(entity));
        jsonObject.put("data", bodyData);

        return jsonObject.toJSONString();
    }
}
