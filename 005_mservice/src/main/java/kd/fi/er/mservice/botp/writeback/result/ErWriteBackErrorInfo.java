package kd.fi.er.mservice.botp.writeback.result;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * 反写错误信息: one failed target bill of a cash-management write-back, keyed by the target bill id, in
 * the operation result handed back to the calling application.
 */
public class ErWriteBackErrorInfo extends OperateErrorInfo {

    /**
     * Adds nothing to OperateErrorInfo. Only the type marks a write-back error.
     */
    public ErWriteBackErrorInfo() {
        super();
    }
}
