// Stand-in for the platform's CopyEntryRow: the copy-entry-row operation of a form.
package kd.bos.form.operate.formop;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class CopyEntryRow extends FormOperate {

    public CopyEntryRow(String operateKey, IFormView view) {
        super(operateKey, view);
    }
}
