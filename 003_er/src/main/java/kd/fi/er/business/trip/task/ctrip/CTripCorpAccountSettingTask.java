/*
 * Scheduled job that regenerates sub-accounts from the er_corpaccountsetting record when the Ctrip
 * supplier is enabled. It queries the record ids and loads only the first one returned in full.
 * Every row of its entryentity collection is marked as selected and passed to
 * CorpAccountSettingUtils.generateCorpAccount. The loaded record is then saved. If there is no
 * record, the load fails or the entry is empty, the job returns quietly; exceptions are logged.
 */
package kd.fi.er.business.trip.task.ctrip;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.CorpAccountSettingUtils;

/**
  * @Description: 携程子账户信息维护定时生成
 */
public class CTripCorpAccountSettingTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(CTripCorpAccountSettingTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException{
        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.XIECHENG.name());
        if (!isEnble) {
            logger.info("商旅集成,携程服务商未启用,调度任务未执行");
            return;
        }
        logger.info("商旅集成,携程子账户,开始执行:费用-商旅集成-携程生成子账户");

        try {
            // Only the id column is read and no filter is given; when several setting records
            // exist, only the first row returned is used.
            DynamicObjectCollection corpbdRet = QueryServiceHelper.query("er_corpaccountsetting", "id", null);
            if (null == corpbdRet || corpbdRet.isEmpty()) { return; }
            // The query row carries just the id, so the full record, including its entry
            // collection, is loaded before anything is changed.
            final DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(corpbdRet.get(0).get("id"), "er_corpaccountsetting");
            if (null == dynamicObject) { return; }

            final DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            if (null == entryEntity || entryEntity.isEmpty()) { return; }

            // Every row counts as selected: for an entry of three rows, selectRows becomes [0, 1,
            // 2] and entryRows holds rows 0, 1 and 2 in that order, so position i in one list
            // matches position i in the other.
            List<Integer> selectRows = Lists.newArrayListWithExpectedSize(entryEntity.size());
            List<DynamicObject> entryRows = Lists.newArrayListWithExpectedSize(entryEntity.size());
            for (int i = 0; i < entryEntity.size(); i++) {
                selectRows.add(i);
                entryRows.add(entryEntity.get(i));
            }

            // The entry collection passed here belongs to dynamicObject, so the save below writes
            // back whatever this call changed in it.
            CorpAccountSettingUtils.generateCorpAccount(entryRows, selectRows, entryEntity, Boolean.TRUE);

            // This save runs only if generation returned normally; an exception jumps straight to
            // the catch and nothing is saved.
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            logger.info("商旅集成,携程账户,费用-商旅集成-携程生成子账户任务执行成功");
        } catch (Exception e) {
            logger.error("商旅集成,携程账户,费用-商旅集成-携程生成子账户任务执行失败:",e);
        }

    }
}
