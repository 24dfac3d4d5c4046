/*
 * List plugin for the checking expense list that shapes its filters and runs the sendmsg
 * operation. Filter-panel setup and F7 selection for cost company and cost department are handed
 * to a ShowCompanyListHelper, and the column filter limits rows by orgpattern. For sendmsg,
 * beforeDoOperation loads the selected bills and cancels unless each one is unaudited and flagged
 * needsend. afterDoOperation then reloads them as er_checking_exp_list, hands them to
 * ErMessageServiceHelper and reports success or failure in a tip.
 */
package kd.fi.er.formplugin.trip.dailybiz;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.message.ErMessageServiceHelper;
import kd.fi.er.formplugin.daily.ShowCompanyListHelper;

public class ErCheckingExpListBillList extends AbstractListPlugin {

    private static final String SHARE_COMPANY = "costcompany";
    private static final String SHARE_DETP = "costdetp";
    private static final String SEND_MSG = "sendmsg";
    /**
     * Created on first use by getShowCompanyListHelper and shared by every later call.
     */
    private ShowCompanyListHelper showCompanyListHelper;

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 承担公司
        getShowCompanyListHelper(SHARE_COMPANY).filterContainerInit(args);
        // 承担部门
        getShowCompanyListHelper(SHARE_DETP).filterContainerInit(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        // 承担公司
        getShowCompanyListHelper(SHARE_COMPANY).filterContainerBeforeF7Select(args);
        // 承担部门
        getShowCompanyListHelper(SHARE_DETP).filterContainerBeforeF7Select(args);
    }

    /**
     * Only the type passed on the first call reaches the constructor; later calls get the same
     * instance whatever type they pass. Because filterContainerInit asks for costcompany first,
     * the helper is built with costcompany.
     */
    private ShowCompanyListHelper getShowCompanyListHelper(String type){
        if(showCompanyListHelper == null){
            showCompanyListHelper = new ShowCompanyListHelper(type, this);
        }
        return showCompanyListHelper;
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        // Appended to the existing filter list, so each column filter query also requires
        // orgpattern to be 1, 2 or 5.
        args.getQFilters().add(new QFilter("orgpattern", "in", new Object[]{1, 2, 5}));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // billFormId is the bill entity behind this list and is used to load the selected rows.
        String  key = ((FormOperate)args.getSource()).getOperateKey();
        String  billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        switch (key){
            case SEND_MSG:
                ListSelectedRowCollection selectedRows = this.getSelectedRows();
                Object[] primaryKeyValue = selectedRows.getPrimaryKeyValues();
                // With nothing selected, a tip is shown and the operation is cancelled before
                // anything is loaded.
                if ( null == primaryKeyValue || primaryKeyValue.length == 0){
                    this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条单据进行消息推送。","ErCheckingExpListBillList_01",
                            "fi-er-formplugin"));
                    args.setCancel(true);
                    return;
                }
                // Only the fields the checks need are loaded; billstatus and needsend decide
                // below.
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(billFormId,
                        "id,msgcount,user,period,costdept,formid,needsend,billstatus",
                        new QFilter[]{
                                new QFilter("id", "in", primaryKeyValue)
                        });
                // If none of the selected ids load, the method returns without cancelling, so the
                // operation still goes ahead.
                if (null == dynamicObjects || dynamicObjects.length == 0){
                    return;
                }
                // The loop stops at the first offending bill. Status C (audited) is checked before
                // needsend, and either one cancels the whole operation.
                for (DynamicObject dynamicObject : dynamicObjects) {
                    if ("C".equals(dynamicObject.getString("billstatus"))){
                        this.getView().showTipNotification(ResManager.loadKDString("存在已审核的单据,已审核的单据无需消息推送。","ErCheckingExpListBillList_04",
                                "fi-er-formplugin"));
                        args.setCancel(true);
                        return;
                    }
                    if (! dynamicObject.getBoolean("needsend")){
                        this.getView().showTipNotification(ResManager.loadKDString("选择的单据中存在不需要推送的单据。","ErCheckingExpListBillList_04",
                                "fi-er-formplugin"));
                        args.setCancel(true);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String  key = args.getOperateKey();
        String  billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        // Operation keys other than sendmsg fall through the switch with no action.
        switch (key){
            case SEND_MSG:
                // The selection checked in beforeDoOperation is reloaded here in full, using the
                // er_checking_exp_list entity type rather than billFormId.
                ListSelectedRowCollection selectedRows = this.getSelectedRows();
                Object[] primaryKeyValue = selectedRows.getPrimaryKeyValues();
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(primaryKeyValue,
                        EntityMetadataCache.getDataEntityType("er_checking_exp_list"));
                if (null == dynamicObjects || dynamicObjects.length == 0){
                    return;
                }

                // Any exception from the send becomes a failure tip, and the success message is
                // then skipped.
                try {
                    ErMessageServiceHelper.sendMsgOfcheckingExpList(dynamicObjects,billFormId);
                } catch (Exception e) {
                    this.getView().showTipNotification(ResManager.loadKDString("消息推送失败。","ErCheckingExpListBillList_02",
                            "fi-er-formplugin"));
                    return;
                }
                this.getView().showSuccessNotification(ResManager.loadKDString("消息推送成功。","ErCheckingExpListBillList_03",
                        "fi-er-formplugin"));
                break;
        }
    }
}
