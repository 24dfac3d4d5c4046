// Stand-in for the platform's AbstractWriteBackPlugIn: the base of write-back plug-ins: the events of writing a
// target bill's amounts back to its source rows, with do-nothing defaults.
package kd.bos.entity.botp.plugin;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;

public abstract class AbstractWriteBackPlugIn {

    private MainEntityType targetSubMainType;
    private String opType;
    private String currLinkSetItem;

    /** What the host hands the plug-in: the target bill's type, the operation writing back, the link being written. */
    public void initialize(MainEntityType targetSubMainType, String opType, String currLinkSetItem) {
        this.targetSubMainType = targetSubMainType;
        this.opType = opType;
        this.currLinkSetItem = currLinkSetItem;
    }

    public MainEntityType getTargetSubMainType() {
        return targetSubMainType;
    }

    /** The operation writing back (save, submit, audit, delete...). */
    public String getOpType() {
        return opType;
    }

    /** The key of the link (the source entity of the rule) being written back now. */
    public String getCurrLinkSetItem() {
        return currLinkSetItem;
    }

    public void preparePropertys(PreparePropertysEventArgs e) {
    }

    public void beforeReadSourceBill(BeforeReadSourceBillEventArgs e) {
    }

    public void afterCommitAmount(AfterCommitAmountEventArgs e) {
    }

    public void afterExcessCheck(AfterExcessCheckEventArgs e) {
    }

    public void beforeCloseRow(BeforeCloseRowEventArgs e) {
    }

    public void afterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
    }
}
