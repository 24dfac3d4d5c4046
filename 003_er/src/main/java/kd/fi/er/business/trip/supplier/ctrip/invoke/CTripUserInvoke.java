/*
 * Pushes the platform's users to Ctrip's corporate customer service in batches. convert fetches
 * one access ticket with the supplier's service settings, turns each user that has an employee id
 * into an Authentication entry, and packs the entries into request bodies of the configured size.
 * batPushProcess takes that set of bodies, posts each one to USER_URL, writes one sync log per
 * body and reports an overall code. All bodies built in one convert call share the same ticket,
 * appkey and CorpID.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.model.UserModel;
import kd.fi.er.business.trip.service.function.AbstractUserInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 携程人事同步：人员按批推送到携程，每批一个请求
 */
public class CTripUserInvoke extends AbstractUserInvoke<Set<JSONObject>> {

    private static final Log logger = LogFactory.getLog(CTripUserInvoke.class);

    /**
     * Posted to once for each request body, so a run of N batches makes N calls.
     */
    private static final String USER_URL = "https://ct.ctrip.com/corpservice/CorpCustService/SaveCorpCustInfoList";

    /**
     * Called once per convert call, so every batch built in that call reuses one ticket.
     */
    private static final String TICKET_URL = "https://ct.ctrip.com/corpservice/authorize/getticket";

    /**
     * Compared, case-sensitively, with the "Result" field of each response.
     */
    private static final String SUCCESS = "Success";

    /**
     * This name is also the key used to load the appkey and CorpID settings in convert.
     */
    @Override
    protected String supplier() {
        return Supplier.XIECHENG.name();
    }

    /**
     * One request body per batch; the batch size comes from configuration and defaults to 10.
     * Users without an employee id are left out, since Ctrip keys its users by it.
     */
    @Override
    public Set<JSONObject> convert(Object innerData) {
        Set<UserModel> userModelSet = (Set<UserModel>) innerData;
        Set<JSONObject> userJsonSet = new HashSet<>();
        if (userModelSet == null || userModelSet.isEmpty()) {
            return userJsonSet;
        }
        // The settings and ticket are loaded before any user is checked, so they are fetched even
        // when no user has an employee id and the returned set ends up empty.
        Map<String, String> corpMap = TripCommonUtil.getTripServiceInfo(supplier());
        String ticket = CorpSync.getTicket(TICKET_URL, corpMap);
        // With 25 eligible users and batch 10, three bodies come out holding 10, 10 and 5 entries;
        // a batch of 0 or less never trips the split, so every user goes into a single body.
        int batch = TripSyncConfigUtil.getIntValue("trip_sync_org_user_size", 10);
        JSONArray authenticationList = new JSONArray();
        for (UserModel user : userModelSet) {
            if (StringUtils.isBlank(user.getEmployeeID())) {
                continue;
            }
            JSONObject authentication = new JSONObject();
            authentication.put("EmployeeID", user.getEmployeeID());
            authentication.put("Name", user.getName());
            authentication.put("MobilePhone", user.getMobilePhone());
            authentication.put("Email", user.getEmail());
            // 在职为A，离职为I
            authentication.put("Valid", "N".equals(user.getEnableFlag()) ? "I" : "A");
            // Rank and sub-account are sent whenever they are non-null, even if empty, while Dept1
            // below is sent only when it has non-blank text.
            if (user.getReimburseleveName() != null) {
                authentication.put("RankName", user.getReimburseleveName());
            }
            if (user.getSubaccountName() != null) {
                authentication.put("SubAccountName", user.getSubaccountName());
            }
            if (StringUtils.isNotBlank(user.getDept1())) {
                authentication.put("Dept1", user.getDept1());
            }
            JSONObject authenticationInfo = new JSONObject();
            // Sequence restarts at 1 in each body, because the list is replaced after every full
            // batch.
            authenticationInfo.put("Sequence", authenticationList.size() + 1);
            authenticationInfo.put("Authentication", authentication);
            authenticationList.add(authenticationInfo);
            if (batch > 0 && authenticationList.size() >= batch) {
                userJsonSet.add(buildPostJson(corpMap, ticket, authenticationList));
                authenticationList = new JSONArray();
            }
        }
        // Sends the remainder that did not fill a whole batch, for example the last 5 of 25.
        if (!authenticationList.isEmpty()) {
            userJsonSet.add(buildPostJson(corpMap, ticket, authenticationList));
        }
        return userJsonSet;
    }

    /**
     * appkey and CorpID come from the supplier settings, under the keys "appkey" and "orationid".
     */
    private JSONObject buildPostJson(Map<String, String> corpMap, String ticket, JSONArray authenticationList) {
        JSONObject postJson = new JSONObject();
        postJson.put("appkey", corpMap.get("appkey"));
        postJson.put("ticket", ticket);
        postJson.put("CorpID", corpMap.get("orationid"));
        postJson.put("AuthenticationInfoList", authenticationList);
        return postJson;
    }

    /**
     * Each batch is posted and logged on its own; the run is "200" only when every batch
     * succeeds, else "300".
     */
    @Override
    protected String batPushProcess(Object set) {
        // Starts as "200" and switches to "300" on the first failed batch; later successes do not
        // switch it back, so one failure marks the whole run.
        String backCode = "200";
        Set<JSONObject> userJsonSet = (Set<JSONObject>) set;
        if (userJsonSet == null || userJsonSet.isEmpty()) {
            return backCode;
        }
        for (JSONObject postJson : userJsonSet) {
            // Each batch gets its own copy of the shared log parameters, so URL, data and status
            // set here stay with this batch.
            TripSyncLogParam currentLog = tripSyncLogParam.clone();
            currentLog.setRequesturl(USER_URL);
            // 日志中不输出ticket
            JSONObject logJson = postJson.clone();
            logJson.remove("ticket");
            currentLog.setRequestdata(logJson);
            logger.info("商旅集成,携程人事同步信息: " + logJson.toJSONString());
            // The request still sends postJson, so the ticket is left out only of the logged copy.
            String result = HttpServiceHelper.PostData(USER_URL, postJson.toJSONString());
            currentLog.setResponsedata(result);
            logger.info("商旅集成,携程人事同步返回: " + result);
            JSONObject backJson = JSONObject.parseObject(result);
            // A response with no parseable object, or any Result other than "Success", is logged
            // with status B and the ErrorMessageList, or with no message when there is no response
            // object.
            if (backJson != null && SUCCESS.equals(backJson.getString("Result"))) {
                currentLog.setStatus("A");
            } else {
                currentLog.setStatus("B");
                currentLog.setMessage(backJson == null ? null : backJson.get("ErrorMessageList"));
                backCode = "300";
            }
            addTripSyncLogParam(currentLog);
        }
        return backCode;
    }

    @Override
    protected boolean syncUserByPage() {
        return true;
    }
}
