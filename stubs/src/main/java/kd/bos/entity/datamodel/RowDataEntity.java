// Stand-in for the platform's RowDataEntity: one entry row named in a row event (its index and its data).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class RowDataEntity {

    private final int rowIndex;
    private final DynamicObject dataEntity;

    public RowDataEntity(int rowIndex, DynamicObject dataEntity) {
        this.rowIndex = rowIndex;
        this.dataEntity = dataEntity;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    private int parentRowIndex = -1;

    /** A row of a sub-entry, under the row parentRowIndex of its entry. */
    public RowDataEntity(int rowIndex, int parentRowIndex, DynamicObject dataEntity) {
        this(rowIndex, dataEntity);
        this.parentRowIndex = parentRowIndex;
    }

    /** The index of the entry row the row lies under (a sub-entry row); -1 for an entry row. */
    public int getParentRowIndex() {
        return parentRowIndex;
    }
}
