// Stand-in for the platform's SubmitAndNew: the submit-and-new operation of a form.
package kd.bos.entity.operate;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class SubmitAndNew extends FormOperate {

    public SubmitAndNew(String operateKey, IFormView view) {
        super(operateKey, view);
    }
}
