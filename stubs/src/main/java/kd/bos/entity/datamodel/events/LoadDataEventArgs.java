// Stand-in for the platform's LoadDataEventArgs: a bill is being loaded into the form's model; a plug-in may cancel
// the platform's own loading.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class LoadDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public LoadDataEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
