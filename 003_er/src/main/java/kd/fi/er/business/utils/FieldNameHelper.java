/*
 * Maps a bill entity name to the field-name holder for its header fields or write-off fields,
 * taken from that holder's getInstance. Shared code can then read bill fields without branching on
 * bill type itself. Deciding which bill type an entity name belongs to is left to
 * ErEntityTypeUtils.
 */
package kd.fi.er.business.utils;

import kd.fi.er.common.field.head.ApplyPayBillHeadFields;
import kd.fi.er.common.field.head.BillHeadFields;
import kd.fi.er.common.field.head.DailyLoanBillHeadFields;
import kd.fi.er.common.field.head.DailyReimBillHeadFields;
import kd.fi.er.common.field.head.PrePayBillHeadFields;
import kd.fi.er.common.field.head.PublicReimBillHeadFields;
import kd.fi.er.common.field.head.TripReimBillHeadFields;
import kd.fi.er.common.field.head.TripReqBillHeadFields;
import kd.fi.er.common.field.writeoffmoney.DailyReimburseWriteOffFields;
import kd.fi.er.common.field.writeoffmoney.WriteOffFields;

public class FieldNameHelper {

    /**
     * Checks the bill types in a fixed order and returns the first match; entity names matching
     * none of them give null, so callers must handle null.
     */
    public static BillHeadFields getBillHeadInstance(String entityName) {
        // 差旅申请单
        if (ErEntityTypeUtils.isTripReqBill(entityName)) {
            return TripReqBillHeadFields.getInstance();
        }
        // 差旅费报销单
        if (ErEntityTypeUtils.isTripReimburseBill(entityName)) {
            return TripReimBillHeadFields.getInstance();
        }
        // 日常费用报销单
        if (ErEntityTypeUtils.isDailyReimburseBill(entityName)) {
            return DailyReimBillHeadFields.getInstance();
        }
        // 对公报销单
        if (ErEntityTypeUtils.isPublicReimburseBill(entityName)) {
            return PublicReimBillHeadFields.getInstance();
        }
        // 借款单
        if (ErEntityTypeUtils.isDailyLoanBill(entityName)) {
            return DailyLoanBillHeadFields.getInstance();
        }
        // 预付单
        if (ErEntityTypeUtils.isPrePayBill(entityName)) {
            return PrePayBillHeadFields.getInstance();
        }
        // 申请付款单
        if (ErEntityTypeUtils.isApplyPayBill(entityName)) {
            return ApplyPayBillHeadFields.getInstance();
        }
        return null;
    }

    /**
     * Daily and public reimbursement bills share one write-off field set; every other entity gives
     * null.
     */
    public static WriteOffFields getWriteOffFields(String entityName) {
        // 日常、对公费用报销单
        if (ErEntityTypeUtils.isDailyReimburseBill(entityName) || ErEntityTypeUtils.isPublicReimburseBill(entityName)) {
            return DailyReimburseWriteOffFields.getInstance();
        }
        return null;
    }

}
