// Stand-in for the platform's AfterExcessCheckEventArgs: a write-back's excess check done on a source row; a plug-in
// may judge the row in excess, with a message.
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterExcessCheckEventArgs {

    private final DynamicObject srcActiveRow;
    private final DynamicObject targetActiveRow;
    private boolean excess;
    private String message;

    public AfterExcessCheckEventArgs(DynamicObject srcActiveRow, DynamicObject targetActiveRow, boolean excess) {
        this.srcActiveRow = srcActiveRow;
        this.targetActiveRow = targetActiveRow;
        this.excess = excess;
    }

    public DynamicObject getSrcActiveRow() {
        return srcActiveRow;
    }

    public DynamicObject getTargetActiveRow() {
        return targetActiveRow;
    }

    public boolean isExcess() {
        return excess;
    }

    public void setExcess(boolean excess) {
        this.excess = excess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
