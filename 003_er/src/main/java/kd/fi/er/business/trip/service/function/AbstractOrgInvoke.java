/*
 * Runs the outbound org sync through the parent template. When a full sync returns "200", it
 * writes the run's start time to lastsyncorgtamp on bizInfoObject and saves it.
 */
package kd.fi.er.business.trip.service.function;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.trip.service.function.template.OutPutFunctionTemp;

public abstract class AbstractOrgInvoke<T> extends OutPutFunctionTemp {
    protected DynamicObject bizInfoObject = null;
    protected String lastSyncOrgTamp;

    public String execute() {
        // Captured before super.execute, so the stored stamp marks the start of this run, not its
        // end.
        Date syncStart = new Date();
        String code = super.execute();
        // 指定组织或用户同步时不更新同步时间戳
        if (params != null && (null != params.get("orgList") || null != params.get("userList"))) return code;
        if ("200".equals(code)) {
            // Stored as text in yyyy-MM-dd HH:mm:ss form. bizInfoObject must be non-null by the
            // time this runs.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = sdf.format(syncStart);
            bizInfoObject.set("lastsyncorgtamp", currentTime);
            SaveServiceHelper.save(new DynamicObject[]{bizInfoObject});
        }
        return code;
    }

    protected Object getInnerData() {
        return null;
    }

    protected String function() {
        return "orgInvoke";
    }
}
