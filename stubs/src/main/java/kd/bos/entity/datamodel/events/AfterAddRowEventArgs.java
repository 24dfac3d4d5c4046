// Stand-in for the platform's AfterAddRowEventArgs: tells plug-ins that entry rows were added.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;
import kd.bos.entity.datamodel.RowDataEntity;

public class AfterAddRowEventArgs {

    private final EntryProp entryProp;
    private final RowDataEntity[] rowDataEntities;

    public AfterAddRowEventArgs(EntryProp entryProp, RowDataEntity[] rowDataEntities) {
        this.entryProp = entryProp;
        this.rowDataEntities = rowDataEntities;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public RowDataEntity[] getRowDataEntities() {
        return rowDataEntities;
    }

    /** The index of the first row added; -1 where none was. */
    public int getInsertRow() {
        return rowDataEntities.length == 0 ? -1 : rowDataEntities[0].getRowIndex();
    }
}
