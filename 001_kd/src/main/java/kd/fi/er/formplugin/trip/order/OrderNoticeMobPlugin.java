/*
 * Mobile order confirmation notice: it opens read-only, sets a localized title and status labels
 * after binding, opens a feedback pop-up from a plain button, and marks the notice confirmed once
 * the "confrim" operation succeeds. Shared behaviour lives in AbstractOrderNoticePlugin. This
 * class supplies the mobile feedback form id through getFeedbackFormId(), which buttonFeedback
 * uses to open the pop-up. Confirmation goes through the operation and afterDoOperation, not
 * through field edits, because the form is in VIEW status.
 */
package kd.fi.er.formplugin.trip.order;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.utils.TripOrderUtil;

public class OrderNoticeMobPlugin extends AbstractOrderNoticePlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // VIEW status is set here, before the form opens, so the notice is never editable on
        // mobile.
        e.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // On mobile the feedback control is a plain button, so it needs a click listener rather
        // than the toolbar item listener used on desktop.
        this.addClickListeners("feedbackbutton");
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "feedbackbutton":
                this.buttonFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // A null operation result counts as success, so the update is skipped only when a result
        // reports failure.
        if ("confrim".equals(operateKey) && (afterDoOperationEventArgs.getOperationResult() == null
                || afterDoOperationEventArgs.getOperationResult().isSuccess())) {
            // "1" marks the notice as confirmed. The entity is then saved directly, because the
            // operation has already finished and the new value would otherwise stay only in the
            // model.
            this.getModel().setValue("isconfirm", "1");
            DynamicObject object = this.getModel().getDataEntity();
            SaveServiceHelper.save(new DynamicObject[]{object});
        }

    }

    /**
     * 打开反馈界面
     */
    private void buttonFeedback() {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(this.getFeedbackFormId());
        // The pop-up floats over the notice and opens with the current feedback. Its close
        // callback uses the pop-up's form id as the action id, which lets this plugin recognise
        // the data the pop-up returns.
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.getCustomParams().put("feedback", this.getModel().getValue("feedback"));
        showParameter.setCloseCallBack(new CloseCallBack(this, showParameter.getFormId()));
        this.getView().showForm(showParameter);
    }

    @Override
    String getFeedbackFormId() {
        return "er_order_feedback_mb";
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 顶部标题 根据单据类型改变
        String type = getModel().getDataEntityType().getName();
        // TripOrderUtil turns the entity type name into an order-type prefix, and the localized
        // notice title is appended to it, so the heading differs per order type.
        String orderTitle = TripOrderUtil.convertNameByOrderType(type);
        orderTitle = String.format("%1$s%2$s", orderTitle, ResManager.loadKDString("订单确认通知单", "OrderNoticeMobPlugin_0", "fi-er-formplugin", new Object[0]));
        Label ordertitleLabel = getView().getControl("ordertitle");
        ordertitleLabel.setText(orderTitle);

        Label confirmed = getView().getControl("confirmed");
        Label confirming = getView().getControl("confirming");
        Label labelfeedback = getView().getControl("labelfeedback");
        // The three status labels get localized text at runtime, loaded through ResManager from
        // the fi-er-formplugin resources.
        confirmed.setText(ResManager.loadKDString("已确认", "OrderNoticeMobPlugin_1", "fi-er-formplugin", new Object[0]));
        confirming.setText(ResManager.loadKDString("待确认", "OrderNoticeMobPlugin_2", "fi-er-formplugin", new Object[0]));
        labelfeedback.setText(ResManager.loadKDString("已反馈", "OrderNoticeMobPlugin_3", "fi-er-formplugin", new Object[0]));
    }
}
