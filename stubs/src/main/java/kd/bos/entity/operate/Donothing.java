// Stand-in for the platform's Donothing: an operation that only runs its plug-ins.
package kd.bos.entity.operate;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {

    public Donothing(String operateKey, IFormView view) {
        super(operateKey, view);
    }
}
