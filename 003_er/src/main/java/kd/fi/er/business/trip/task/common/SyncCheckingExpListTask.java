/*
 * Scheduled task that sends messages for department expense lists. It chooses a period month and
 * loads the lists of that period that still need sending and have a message count of 0. It drops
 * lists with no recipient users, reloads the rest with all fields and hands them to
 * ErMessageServiceHelper. Any exception is logged and not rethrown, so the start and end log lines
 * are written on every run.
 */
package kd.fi.er.business.trip.task.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.er.business.message.ErMessageServiceHelper;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.common.utils.ThrowableHelper;

/**
 * @describe : 部门费用清单,定时任务
 */

public class SyncCheckingExpListTask extends AbstractTask{

    private static Log logger = LogFactory.getLog(SyncCheckingExpListTask.class);
    /**
     * The localized label for the current month, loaded once when the class is initialised and
     * compared with the period setting.
     */
    private static String CURRENT_MONTH = getCurrentMonth();
    private static String getCurrentMonth(){
        return ResManager.loadKDString("当月","SyncCheckingExpListTask_01","fi-er-business");
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("商旅集成,集成日志部门费用清单,调度任务执行开始.");
        try{
            // 获取到查询的期间（上个月)
            String periodDate = TripCommonUtil.getLastMonth();
            // The setting chooses the period: the current-month label picks this month, and a
            // yyyy-MM value picks that month. Any other text without '-' keeps last month. A
            // missing setting makes period.indexOf throw, and the outer catch logs it.
            String period= TripSyncConfigUtil.getTripsyncSettingByKey("checking_exp_list_period");
            if(CURRENT_MONTH.equals(period)){
                periodDate = TripCommonUtil.date2TimeStamp(new Date(),"yyyy-MM");
            }
            //2020-03 || 2020-4 ==>2020-03
            if(period.indexOf('-') != -1){ // 2020-02
                // A value containing '-' that does not parse is only logged, and the period chosen
                // above is kept.
                try{
                    // 转换时间格式
                    periodDate = TripCommonUtil.date2TimeStamp(
                            TripCommonUtil.strToDate(period,"yyyy-MM")
                            ,"yyyy-MM");
                }catch (Exception e) {
                    logger.info("部门费用清单,调度任务,商旅集成设置参数异常：{}: {}","checking_exp_list_period",period);
                }
            }

            // 获取到部门费用清单,进行消息订阅通知
            QFilter qFilter = new QFilter("period","=",TripCommonUtil.strToDate(periodDate,"yyyy-MM"));
            qFilter.and("needsend","=","1");
            // A msgcount of 0 limits the search to lists that have not been messaged yet.
            qFilter.and("msgcount","=",0);
            DynamicObject[] load = BusinessDataServiceHelper.load("er_checking_exp_list"
                    , "id,user"
                    , new QFilter[]{qFilter});
            if(null == load || load.length == 0) return;
            List<DynamicObject> arrayList = new ArrayList<>(load.length);
            for (int i = 0; i < load.length; i++) {
                arrayList.add(load[i]);
            }
            //获取接收人员列表,当为空时, 无需发送消息了
            for (int i = 0; i < load.length; i++) {
                // user is a multi-valued field read as a collection, and an empty one means the
                // list has no recipient.
                DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) load[i].get("user");
                // Removal works on the copy in arrayList, so the load array being looped over
                // stays intact.
                if(CollectionUtils.isEmpty(dynamicObjects)) arrayList.remove(load[i]);
            }
            List<Long> ids = arrayList.stream().map(v -> v.getLong("id")).collect(Collectors.toList());
            // Only id and user were loaded above, so the remaining lists are reloaded as full
            // er_checking_exp_list objects before sending.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ids.toArray()
                    , EntityMetadataCache.getDataEntityType("er_checking_exp_list"));
            if(null == dynamicObjects || dynamicObjects.length == 0) return;
            try{
                // 处理部门费用清单消息订阅逻辑
                ErMessageServiceHelper.sendMsgOfcheckingExpList(
                        dynamicObjects,
                        "er_checking_exp_list"
                );
            }catch (Exception e){
                // A send failure is logged here; failures while choosing the period or loading are
                // logged by the outer catch.
                logger.error("商旅集成,集成日志部门费用清单,调度任务执行失败:{}",ThrowableHelper.toString(e));
            }

        }catch (Exception e){
            logger.error("商旅集成,集成日志部门费用清单,调度任务执行失败:{}",ThrowableHelper.toString(e));
        }
        logger.info("商旅集成,集成日志中的部门费用清单,调度任务执行结束。");
    }
}
