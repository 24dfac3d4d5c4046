// Stand-in for the platform's AfterCommitAmountEventArgs: amounts of a target row written back to a source row.
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;

public class AfterCommitAmountEventArgs {

    private final EntityType targetEntity;
    private final DynamicObject targetActiveRow;
    private final DynamicObject srcActiveRow;

    /** targetEntity: the entity (bill or entry) of the target row. */
    public AfterCommitAmountEventArgs(EntityType targetEntity, DynamicObject targetActiveRow,
                                      DynamicObject srcActiveRow) {
        this.targetEntity = targetEntity;
        this.targetActiveRow = targetActiveRow;
        this.srcActiveRow = srcActiveRow;
    }

    public EntityType getTargetEntity() {
        return targetEntity;
    }

    public DynamicObject getTargetActiveRow() {
        return targetActiveRow;
    }

    public DynamicObject getSrcActiveRow() {
        return srcActiveRow;
    }
}
