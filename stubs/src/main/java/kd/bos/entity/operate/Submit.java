// Stand-in for the platform's Submit: the submit operation of a form.
package kd.bos.entity.operate;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class Submit extends FormOperate {

    public Submit(String operateKey, IFormView view) {
        super(operateKey, view);
    }
}
