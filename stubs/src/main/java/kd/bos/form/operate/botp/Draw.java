// Stand-in for the platform's Draw: the draw operation (a bill takes rows from source bills).
package kd.bos.form.operate.botp;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class Draw extends FormOperate {

    public Draw(String operateKey, IFormView view) {
        super(operateKey, view);
    }
}
