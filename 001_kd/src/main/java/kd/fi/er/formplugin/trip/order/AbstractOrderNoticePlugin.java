/*
 * Shared plugin for order confirmation notices, with separate PC and mobile subclasses that supply
 * their own feedback page. After data binding it shows either the confirmed or the awaiting label,
 * and shows the feedback label when feedback text exists. When the feedback page closes with data,
 * the feedback is written onto the notice, the notice is saved at once, and the labels are
 * refreshed.
 */
package kd.fi.er.formplugin.trip.order;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 订单确认通知单公共插件：按确认、反馈状态显示状态标签，反馈界面关闭后保存反馈内容。PC 端和移动端给出各自的反馈界面。
 */
public abstract class AbstractOrderNoticePlugin extends AbstractBillPlugIn {

    /**
     * 反馈界面的表单标识
     */
    abstract String getFeedbackFormId();

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.refreshStatus();
    }

    /**
     * 已确认的通知单显示“已确认”，否则显示“待确认”；有反馈内容时显示“已反馈”
     */
    private void refreshStatus() {
        // Only a value whose string form is exactly "1" counts as confirmed; null becomes "null"
        // and counts as not confirmed.
        boolean confirmed = "1".equals(String.valueOf(this.getModel().getValue("isconfirm")));
        Object feedback = this.getModel().getValue("feedback");
        this.getView().setVisible(confirmed, "confirmed");
        this.getView().setVisible(!confirmed, "confirming");
        // Blank or whitespace-only feedback keeps the feedback label hidden.
        this.getView().setVisible(feedback != null && StringUtils.isNotBlank(feedback.toString()), "labelfeedback");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // The feedback page must be opened with its form id as the close-callback action id, or
        // its return is ignored; a page closed without data is ignored too.
        if (!this.getFeedbackFormId().equals(closedCallBackEvent.getActionId()) || returnData == null) {
            return;
        }
        // 反馈界面返回反馈内容（或含 feedback 的参数），写回通知单并保存
        Object feedback = returnData instanceof Map ? ((Map<?, ?>) returnData).get("feedback") : returnData;
        this.getModel().setValue("feedback", feedback);
        DynamicObject notice = this.getModel().getDataEntity();
        // Saved here so the feedback is stored without the user saving the bill; the labels
        // refresh only after the save.
        SaveServiceHelper.save(new DynamicObject[]{notice});
        this.refreshStatus();
        this.getView().showSuccessNotification(ResManager.loadKDString("反馈成功", "AbstractOrderNoticePlugin_0",
                "fi-er-formplugin", new Object[0]));
    }
}
