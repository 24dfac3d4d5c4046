// Stand-in for the platform's BeforeCloseRowEventArgs: a source row about to be closed by a write-back.
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;

public class BeforeCloseRowEventArgs {

    private final EntityType srcEntity;
    private final DynamicObject srcActiveRow;
    private final EntityType targetEntity;
    private final DynamicObject targetActiveRow;

    public BeforeCloseRowEventArgs(EntityType srcEntity, DynamicObject srcActiveRow, EntityType targetEntity,
                                   DynamicObject targetActiveRow) {
        this.srcEntity = srcEntity;
        this.srcActiveRow = srcActiveRow;
        this.targetEntity = targetEntity;
        this.targetActiveRow = targetActiveRow;
    }

    public EntityType getSrcEntity() {
        return srcEntity;
    }

    public DynamicObject getSrcActiveRow() {
        return srcActiveRow;
    }

    public EntityType getTargetEntity() {
        return targetEntity;
    }

    public DynamicObject getTargetActiveRow() {
        return targetActiveRow;
    }
}
