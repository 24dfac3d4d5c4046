// Stand-in for the platform's DeleteEntry: the delete-entry-row operation of a form.
package kd.bos.form.operate.formop;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class DeleteEntry extends FormOperate {

    public DeleteEntry(String operateKey, IFormView view) {
        super(operateKey, view);
    }
}
