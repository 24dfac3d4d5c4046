// Stand-in for the platform's FieldEdit: the edit control of one field of a form.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldEdit extends kd.bos.form.control.Control {
    private boolean mustInput;

    public FieldEdit() {
    }

    public FieldEdit(String key) {
        super(key);
    }

    /** The property of the model that the control edits. */
    public IDataEntityProperty getProperty() {
        return getModel() == null ? null : getModel().getProperty(getKey());
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** Enables or disables the field on one row of its entry. */
    public void setEnable(String key, boolean enable, int row) {
        if (getView() != null) {
            getView().setEnable(enable, row, getKey());
        }
    }
}
