/*
 * List plugin for expense pool bills. Toolbar items keyed by the two record bill form ids open a
 * new bill in a main tab, and the list refreshes when that tab closes. Clicking the target bill
 * number runs the track-down operation instead of the default link handling. registerListener is
 * overridden with an empty body, so the base class's version does not run.
 */
package kd.fi.er.formplugin.pool;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

public class ExpensePoolBillListPlugin extends AbstractListPlugin {

    private static final Log log = LogFactory.getLog(ExpensePoolBillListPlugin.class);
    private static final String ER_EXPENSE_RECORDBILL = "er_expense_recordbill";
    private static final String ER_TRIP_RECORDBILL = "er_trip_recordbill";
    /**
     * Action id that ties the close callback set in showForm to the refresh in closedCallBack.
     */
    private static final String CREATE_BILL_ACTION = "CREATE_BILL_ACTION";

    @Override
    public void registerListener(EventObject e) {

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Item keys equal the form ids to open; any other key does nothing here beyond the base
        // handling.
        switch (key){
            case ER_EXPENSE_RECORDBILL:
                this.showForm(ER_EXPENSE_RECORDBILL);
                break;
            case ER_TRIP_RECORDBILL:
                this.showForm(ER_TRIP_RECORDBILL);
                break;
            default:
                break;
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        HyperLinkClickEvent hyperLinkClickEvent = args.getHyperLinkClickEvent();
        if ("targetbillno".equals(hyperLinkClickEvent.getFieldName())) {
            // Cancelling the default link handling leaves trackdown as the only response. Links in
            // other columns keep their default behavior.
            args.setCancel(true);
            //调用追溯操作
            OperateOption operateOption = OperateOption.create();
            this.getView().invokeOperation("trackdown",operateOption);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    /**
     * 弹出申请页面
     */
    private void showForm(String formId){
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(formId);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // For example, closing a new trip bill tab returns CREATE_BILL_ACTION to closedCallBack,
        // which then refreshes the list.
        billShowParameter.setCloseCallBack(new CloseCallBack(this,CREATE_BILL_ACTION));
        this.getView().showForm(billShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Callbacks with other action ids are ignored.
        if (StringUtils.equals(actionId,CREATE_BILL_ACTION)) {
            //刷新列表
            this.getView().invokeOperation("refresh");
        }
    }
}
