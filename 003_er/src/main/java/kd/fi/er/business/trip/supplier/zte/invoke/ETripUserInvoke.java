/*
 * Pushes employee data to the ZHONGXING supplier in batches. getInnerData loads a page of users
 * and drops those with a blank employee ID. convert turns the remaining users into JSON records
 * grouped into arrays of a configured size. batPushProcess sends each array with the
 * zas.syncemployee method and collects the log entries of each call; syncUserByPage returns true,
 * so users are read page by page.
 */
package kd.fi.er.business.trip.supplier.zte.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.RefObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.model.UserModel;
import kd.fi.er.business.trip.service.function.AbstractUserInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.zte.systemexternal.ETripServiceUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

import org.apache.commons.lang.StringUtils;

public class ETripUserInvoke extends AbstractUserInvoke<Set<JSONArray>> {

    private static final Log logger = LogFactory.getLog(ETripUserInvoke.class);

    @Override
    protected String supplier() {
        return Supplier.ZHONGXING.name();
    }

    @Override
    public Set<JSONArray> convert(Object innerData) {
        Set<UserModel> userModelSet = (Set<UserModel>)innerData;
        Set<JSONArray> userJsonArray = new HashSet<>();
        // The batch size comes from trip_sync_org_user_size, default 10. batchTemp counts down and
        // closes an array when it reaches zero, e.g. 23 users with size 10 give arrays of 10, 10
        // and 3. A size of 0 or less never reaches zero, so all users end up in the one final
        // array.
        int batch = TripSyncConfigUtil.getIntValue("trip_sync_org_user_size",10);
        int batchTemp = batch;
        JSONArray userBatch = new JSONArray();
        // When ztrip_sync_org_user is on, each record also carries the user's department ID as
        // deptCode.
        boolean isSyncOrg = TripSyncConfigUtil.getBoolean("ztrip_sync_org_user");
        for(UserModel user:userModelSet){
            batchTemp-- ;
            JSONObject userJson = new JSONObject();
            userJson.put("employeeNumber",user.getEmployeeID());
            userJson.put("employeeName",user.getName());
            userJson.put("mobilePhone",user.getMobilePhone());
            userJson.put("email",user.getEmail());
            userJson.put("identityList", new JSONArray());
            userJson.put("enabledFlag",user.getEnableFlag());
            if(user.getReimburseleveName() != null)
                userJson.put("personnelLevel",user.getReimburseleveName());
            if(isSyncOrg)
                userJson.put("deptCode",user.getDeptId());
            userBatch.add(userJson);
            if(batchTemp == 0){
                // Batches go into a HashSet, so push order is not fixed and two batches with equal
                // content count once. An array is not changed after it has been added.
                userJsonArray.add(userBatch);
                batchTemp = batch ;
                userBatch = new JSONArray();
            }
        }
        if (userBatch.size() != 0)
            userJsonArray.add(userBatch);

        return userJsonArray;
    }

    @Override
    protected String batPushProcess(Object set) {
        String backCode = "200";
        Set<JSONArray> userJSONArraySet = (Set<JSONArray>) set;
        if (userJSONArraySet == null || userJSONArraySet.size() <= 0) {
            return backCode;
        }

        for (JSONArray array : userJSONArraySet) {
            String  method = "zas.syncemployee"; // 同步员工
            String supplier = supplier();
            // Each call gets a fresh holder for its own log entries, which are then added to this
            // invoke's log.
            RefObject<List<TripSyncLogParam>> refObject = new RefObject<>(new ArrayList<>(10));
            String batchCode = ETripServiceUtil.syncPushOrgOrUserDataToZTE(array,supplier, method, tripSyncLogParam,
                    tripSyncLogParamList,refObject);
            refObject.getValue().stream().forEach(e->addTripSyncLogParam(e) );
            // Any non-200 result is turned into "300". Once a batch fails, later successes do not
            // overwrite this value, so "300" is returned if any batch failed.
            if (!"200".equals(batchCode)) {
                backCode = "300";
            }
        }

        return backCode;
    }

    @Override
    protected boolean syncUserByPage() {
        return true;
    }

    @Override
    protected Object getInnerData(String changeTime, Integer pageIndex, Integer pageSize,
                                  Map<String,Object> map) {
        Set<UserModel> set = (Set<UserModel>)super.getInnerData(changeTime, pageIndex, pageSize, map);
        if (set != null) {
            // Drops users with a blank employee ID, since that ID is sent as employeeNumber.
            set.removeIf(e -> StringUtils.isBlank(e.getEmployeeID()));
        }
        return set;
    }

}
