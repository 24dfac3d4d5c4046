// Stand-in for the platform's Copy: the copy operation of a list.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class Copy extends FormOperate {

    private String viewBillFormId;

    public Copy(String operateKey, IFormView view) {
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
