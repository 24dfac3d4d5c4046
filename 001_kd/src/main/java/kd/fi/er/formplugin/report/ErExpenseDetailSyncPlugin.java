/*
 * Dialog that starts a rebuild of the expense detail report data. After binding it fills
 * lastsynctime with the earliest time recorded in er_expensedata_sync_time for the bill types in
 * SyncReimburseExpense.billSyncDataMap. On OK it runs a full sync if that field is empty, or else
 * a sync of bills updated since that time. It then returns TRUE to the parent and closes.
 */
package kd.fi.er.formplugin.report;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.task.report.SyncReimburseExpense;

/**
 * 费用明细查询报表同步数据窗口插件
 */
public class ErExpenseDetailSyncPlugin extends AbstractFormPlugin {

    private static Log logger = LogFactory.getLog(ErExpenseDetailSyncPlugin.class);


    /**
     * 注册监听
     * @param e：事件对象
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // click only reacts to btnok; toolbar items reach it but fall to the default branch.
        this.addItemClickListeners("toolbarap");
        this.addClickListeners("btnok");
    }

    /**
     * 点击事件
     * @param evt ：事件对象
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = ((Control) evt.getSource());
        String key = control.getKey();
        switch (key) {
            case "btnok":
                Date lastsynctime = (Date) getModel().getValue("lastsynctime");
                if (lastsynctime == null) { // 为空就需要同步所有时间，否则只同步上次同步时间以后有更新的单据
                    SyncReimburseExpense.syncAll();
                } else {
                    SyncReimburseExpense.syncUpdated(lastsynctime);
                }
                try {
                    // Pauses 10 ms before returning; any exception from the sleep is ignored.
                    Thread.sleep(10L);
                } catch (Exception ignored){

                }
                // TRUE tells the parent view that a sync was run.
                this.getView().returnDataToParent(Boolean.TRUE);
                this.getView().close();
                break;
            default:
                break;
        }
    };


    /**
     * 新建数据监听
     * @param e：事件对象
     */
    @Override
    public void createNewData(BizDataEventArgs e) {
        // do nothing
    }


    /**
     * 数据绑定后
     * @param e：事件对象
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // The sync start time is filled after binding, so the value set here is what the form
        // shows.
        initLastsynctime();
    }

    //==========================================  私有方法 ============================================//
    /**
     * 初始化最后同步时间
     */
    private void initLastsynctime() {
        // 取出报表处理队列表同步时间字段中时间最小的日期，作为本次同步的起始时间
        if (getModel().getDataEntityType().getProperties().containsKey("lastsynctime")) {
            // Takes the minimum across all synced bill types, so no type is missed. For example,
            // with one type last synced at 10:00 and another at 08:00, the start is 08:00.
            DynamicObject dynamicObject =
                    QueryServiceHelper.queryOne("er_expensedata_sync_time", "min(lastsynctime) as lastsynctime",
                            new QFilter[]{new QFilter("billtype", "in", SyncReimburseExpense.billSyncDataMap.keySet())});
            if (dynamicObject != null) {    // 为空时不设置同步时间，此时做全部同步
                getModel().setValue("lastsynctime", dynamicObject.getDate("lastsynctime"));
                getView().updateView("lastsynctime");
            }

        }
    }
}
