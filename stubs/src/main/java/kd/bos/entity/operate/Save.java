// Stand-in for the platform's Save: the save operation of a form.
package kd.bos.entity.operate;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {

    public Save(String operateKey, IFormView view) {
        super(operateKey, view);
    }
}
