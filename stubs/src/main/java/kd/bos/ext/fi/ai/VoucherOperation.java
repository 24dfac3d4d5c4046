// Stand-in for the platform's VoucherOperation: the voucher events (accounting platform, DAP) that are written back to the source bills.
package kd.bos.ext.fi.ai;

public enum VoucherOperation {
    Create, Submit, Audit, UnAudit, AdjustBillno, Delete
}
