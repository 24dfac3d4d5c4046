// Stand-in for the platform's NewEntry: the new-entry-row operation of a form.
package kd.bos.form.operate.formop;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class NewEntry extends FormOperate {

    public NewEntry(String operateKey, IFormView view) {
        super(operateKey, view);
    }
}
