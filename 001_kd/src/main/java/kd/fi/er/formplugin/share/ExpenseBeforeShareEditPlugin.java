/*
 * Opens the share detail view form in a new main tab when the form runs the do-nothing operation
 * keyed "sharedetailview". Other operations pass through after the parent's handling.
 */
package kd.fi.er.formplugin.share;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public class ExpenseBeforeShareEditPlugin extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object operate = args.getSource();
        if (operate instanceof Donothing) {
            Donothing donothing = (Donothing) operate;
            String operateKey = donothing.getOperateKey();
            // The key is compared ignoring case, and the same key serves as the close-callback id
            // for the opened form.
            if ("sharedetailview".equalsIgnoreCase(operateKey)) {
                this.showShareDetailView();
            }
        }
    }

    private void showShareDetailView() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("er_sharedetailview");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "sharedetailview"));
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(formShowParameter);
    }
}
