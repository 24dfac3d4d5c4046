package kd.fi.er.mservice.bill;

import kd.bos.entity.operate.result.OperationResult;

/**
 * 业务单据同步服务: called by the cash-management and payable applications after their pay bills or
 * payable bills are paid, cancelled, refunded or re-noted, so the expense bills upstream of them are
 * written back.
 */
public interface BusinessBillSynService {

    /**
     * Writes the caller's bills back to their source expense bills; the parameter's shape is the one
     * the implementation documents.
     */
    OperationResult execute(Object synParam);
}
