// Stand-in for the platform's BeforeClosedEvent: a form about to close; a plug-in may cancel, or skip the check of
// unsaved changes.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;
    private boolean checkDataChange = true;
    private final boolean skipNoField;

    public BeforeClosedEvent(Object source) {
        this(source, false);
    }

    /** skipNoField: the close comes with the unsaved-changes prompt's "don't save" answer. */
    public BeforeClosedEvent(Object source, boolean skipNoField) {
        super(source);
        this.skipNoField = skipNoField;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCheckDataChange() {
        return checkDataChange;
    }

    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }

    public boolean isSkipNoField() {
        return skipNoField;
    }
}
