// Stand-in for the platform's AfterDeleteEntryEventArgs: tells plug-ins that all rows of an entry were deleted.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterDeleteEntryEventArgs {

    private final IDataEntityProperty entryProp;

    public AfterDeleteEntryEventArgs(IDataEntityProperty entryProp) {
        this.entryProp = entryProp;
    }

    public IDataEntityProperty getEntryProp() {
        return entryProp;
    }
}
