/*
 * Scheduled job that refreshes the outpayer name on payee records for users whose data changed
 * since the previous run. It reads the last run time from an er_stdconfig record keyed updateTime,
 * loads bos_userchange rows whose changetime is after it and up to now, and collects their user
 * ids. For er_payeer records linked to those users, it copies each linked payer's name into
 * outpayer and saves them. Last, it writes the current time back into the same config record,
 * creating the record on the first run, so the next run starts from there.
 */
package kd.fi.er.business.task;

import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 定时更新收款人信息
 */
public class PayeerUpdateByUserTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        QFilter qfil = new QFilter("key", "=", "updateTime");
        // The desc filter uses the same localized text that is written back at the end, so the
        // record saved by this run is the one the next run finds.
        qfil.and(new QFilter("desc", "=",  ResManager.loadKDString("记录定时任务最新执行时间", "PayeerUpdateByUserTask_0", "fi-er-business", new Object[0])));
        DynamicObject task = BusinessDataServiceHelper.loadSingle("er_stdconfig","key,value,desc", new QFilter[]{qfil});
        // When no config record exists yet, the array keeps a single null entry instead of a time
        // window.
        QFilter[] qFilters = new QFilter[1];
        if (task != null) {
            // The stored value is parsed with the same pattern used when it is written, in the
            // system default time zone.
            Date newUpdateTime = Date.from(LocalDateTime.parse(task.getString("value"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(ZoneId.systemDefault()).toInstant());
            QFilter qFilter = new QFilter("changetime", ">", newUpdateTime);
            qFilter.and(new QFilter("changetime", "<=", new Date()));
            qFilters[0] = qFilter;
        }

        DynamicObject[] userchanges = BusinessDataServiceHelper.load("bos_userchange", "user,name", qFilters);
        List<Long> ids = Lists.newArrayListWithExpectedSize(userchanges.length);
        for(DynamicObject userchange : userchanges){
            ids.add(userchange.getLong("user.id"));
        }
        QFilter qf = new QFilter("payer.id", "in", ids);
        DynamicObject[] payeers = BusinessDataServiceHelper.load("er_payeer", "payer,outpayer", new QFilter[]{qf});
        if(payeers != null && payeers.length > 0){
            for(DynamicObject payeer : payeers){
                // Payees with no linked payer keep their outpayer value but are still included in
                // the save.
                if(payeer.get("payer") != null){
                    payeer.set("outpayer", payeer.get("payer.name"));
                }
            }
            SaveServiceHelper.save(payeers);
        }

        if (task == null) {
            task = BusinessDataServiceHelper.newDynamicObject("er_stdconfig");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        task.set("value", sdf.format(new Date(System.currentTimeMillis())));
        task.set("key", "updateTime");
        task.set("desc", ResManager.loadKDString("记录定时任务最新执行时间", "PayeerUpdateByUserTask_0", "fi-er-business", new Object[0]));
        SaveServiceHelper.save(new DynamicObject[]{task});
    }
}
