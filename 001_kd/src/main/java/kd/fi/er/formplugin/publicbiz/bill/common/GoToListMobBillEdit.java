/*
 * Refreshes the mobile list a bill form was opened from, and after a successful submit opens the
 * mobile bill list for the same entity. On closing, a parent view whose entity id contains
 * "moblist" is updated. On submit, the parent is closed instead. In both paths the parent's
 * pending actions are then pushed on with sendFormAction. The list parameters carry the form id,
 * plus a template id for three bill kinds that ErEntityTypeUtils recognises.
 */
package kd.fi.er.formplugin.publicbiz.bill.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.common.ShowPageUtils;

public class GoToListMobBillEdit extends AbstractBillPlugIn {

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        IFormView parentView = this.getView().getParentView();
        // The parent view can be null when the form was opened on its own, and then nothing is
        // refreshed.
        if (parentView != null && parentView.getEntityId().contains("moblist")) {
            // 更新被跳转后的原始列表界面
            parentView.updateView();
            // Passes the parent's pending actions on through this view so that its refresh reaches
            // the client.
            this.getView().sendFormAction(parentView);
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final IOperationResult result = afterDoOperationEventArgs.getOperationResult();
        // A null or failed result stops here, so only successful operations go on.
        if (result == null || !result.isSuccess()) {
            return;
        }
        final String key = afterDoOperationEventArgs.getOperateKey();
        // Only the "submit" key is handled, and any other key falls out of the switch.
        switch (key) {
            case "submit":
                final IFormView view = this.getView();
                //关闭父界面,并向父界面发送指令
                view.getParentView().close();
                view.sendFormAction(view.getParentView());
                final String formID = view.getEntityId();
                final BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
                // The list opens only when the show parameter's status is add-new, submit or edit.
                // A bill opened in any other status closes its parent without opening a list.
                if (billShowParameter.getBillStatus().getValue() == BillOperationStatus.ADDNEW.getValue()
                        || billShowParameter.getBillStatus().getValue() == BillOperationStatus.SUBMIT.getValue()
                        || billShowParameter.getBillStatus().getValue() == BillOperationStatus.EDIT.getValue()) {
                    //打开移动端单据列表
                    final Map<String, Object> paramMap = new HashMap<>(2);
                    paramMap.put("formId", formID);
                    // These three bill kinds get the "bos_moblist" template, and all others leave
                    // templateId unset.
                    if (ErEntityTypeUtils.isReimCtlApplyBill(formID) || ErEntityTypeUtils.isPrePayBill(formID)
                            || ErEntityTypeUtils.isApplyPayBill(formID)) {
                        paramMap.put("templateId", "bos_moblist");
                    }
                    ShowPageUtils.showMobileBillList(paramMap, this);
                }
                break;
        }
    }

}
