// Stand-in for the platform's New: the new operation of a form or list.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class New extends FormOperate {

    private String viewBillFormId;

    public New(String operateKey, IFormView view) {
        super(operateKey, view);
    }

    /** The form the new bill opens in, where not the list's own bill form. */
    public String getViewBillFormId() {
        return viewBillFormId;
    }

    public void setViewBillFormId(String viewBillFormId) {
        this.viewBillFormId = viewBillFormId;
    }
}
