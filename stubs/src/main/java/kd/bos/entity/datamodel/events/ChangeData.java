// Stand-in for the platform's ChangeData: one changed value of a field, with its row.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {

    private final int rowIndex;
    private final DynamicObject dataEntity;
    private final Object oldValue;
    private final Object newValue;
    private int parentRowIndex = -1;

    public ChangeData(int rowIndex, DynamicObject dataEntity, Object oldValue, Object newValue) {
        this.rowIndex = rowIndex;
        this.dataEntity = dataEntity;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /** A change of a sub-entry field: row rowIndex of the sub-entry under row parentRowIndex of its entry. */
    public ChangeData(int rowIndex, int parentRowIndex, DynamicObject dataEntity, Object oldValue, Object newValue) {
        this(rowIndex, dataEntity, oldValue, newValue);
        this.parentRowIndex = parentRowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /** The row of the entry that the changed sub-entry row lies under; -1 for a header or entry field. */
    public int getParentRowIndex() {
        return parentRowIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
