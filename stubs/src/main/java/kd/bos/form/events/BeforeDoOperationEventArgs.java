// Stand-in for the platform's BeforeDoOperationEventArgs: an operation about to run from a form; a plug-in may cancel it.
package kd.bos.form.events;

import java.util.EventObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

public class BeforeDoOperationEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;
    private String cancelMessage;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    /** The list rows the operation runs on (none where it does not run from a list). */
    public ListSelectedRowCollection getListSelectedData() {
        return getSource() instanceof FormOperate ? ((FormOperate) getSource()).getListSelectedData()
                : new ListSelectedRowCollection();
    }
}
