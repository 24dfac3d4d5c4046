/*
 * Reverses a manual payment on expense bills. The validator only lets through bills that have an
 * er_manualpay record with the same bill number and entity type name. Inside the transaction, each
 * bill's pay date is cleared and its repayment date is recomputed where that field exists. Its
 * status is restored from the record's statusbeforepay, and the record is deleted. Payment amounts
 * are then reset on the head, on each account entry row and, for trip requests, on each trip entry
 * row. After the transaction, status "B" is written back for each bill through
 * TripReimWriteBackOrderUtil.reimburseStatus, keyed by the bill's formid and id.
 */
package kd.fi.er.opplugin.web;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.trip.dailybiz.TripReimWriteBackOrderUtil;
import kd.fi.er.business.utils.ErEntityTypeUtils;

/**
 * 取消付款
 */
public class CancelPayOp extends AbstractOperationServicePlugIn {

    /**
     * Loads the head, account entry and trip entry fields that the transaction step reads or
     * resets.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billno");
        fieldKeys.add("billstatus");
        fieldKeys.add("approveamount");
        fieldKeys.add("payamount");
        fieldKeys.add("payedamount");
        fieldKeys.add("notpayamount");
        fieldKeys.add("balanceamount");
        fieldKeys.add("formid");
        // 收款信息
        fieldKeys.add("accountentry.orireceiveamount");
        fieldKeys.add("accountentry.receiveamount");
        // 借款余额
        fieldKeys.add("accountentry.oriaccbalamount");
        fieldKeys.add("accountentry.accbalamount");
        // 未付款
        fieldKeys.add("accountentry.oriaccnotpayamount");
        fieldKeys.add("accountentry.accnotpayamount");
        // 已付款
        fieldKeys.add("accountentry.oriaccpayedamount");
        fieldKeys.add("accountentry.accpayedamount");
        // 付款状态
        fieldKeys.add("accountentry.billstatusfield");
        // 出差
        fieldKeys.add("tripentry.oriaccbalanceamount");
        fieldKeys.add("tripentry.triporiaccappamount");
        fieldKeys.add("tripentry.accbalanceamount");
        fieldKeys.add("tripentry.tripaccappamount");

        fieldKeys.add("head_paydate");
        fieldKeys.add("repaymentdate");
        fieldKeys.add("bizdate");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity entity : dataEntities) {
                    DynamicObject dobj = entity.getDataEntity();
                    QFilter q1 = new QFilter("billno", QCP.equals, dobj.getString("billno"));
                    // The match uses the entity type name, not the formid field value, so a record
                    // for another bill type with the same number does not count.
                    QFilter q2 = new QFilter("formid", QCP.equals, dobj.getDynamicObjectType().getName());
                    boolean exists = QueryServiceHelper.exists("er_manualpay", new QFilter[]{q1, q2});
                    if (!exists) {
                        this.addErrorMessage(entity, ResManager.loadKDString("手动付款的才可取消付款。", "CancelPayOp_0", "fi-er-opplugin",new Object [] {}));
                    }
                }
            }
        });
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        //恢复付款金额、未付款金额、已付款金额及单据状态
        for (DynamicObject elem : e.getDataEntities()) {
            // 清空付款日期
            elem.set("head_paydate", null);
            // 有还款日期字段的单据重新计算还款日期
            if (elem.getDynamicObjectType().getProperty("repaymentdate") != null) {
                // This runs after head_paydate is set to null, so the computation sees the bill
                // with no pay date.
                elem.set("repaymentdate", CoreBaseBillServiceHelper.computeRepaymentDate(elem));
            }
            // 按单据编号和单据类型查找手动付款记录
            QFilter q1 = new QFilter("billno", QCP.equals, elem.getString("billno"));
            QFilter q2 = new QFilter("formid", QCP.equals, elem.getDynamicObjectType().getName());
            // The validator has already confirmed that a matching record exists. Only its id and
            // the status saved before payment are selected.
            DynamicObject manualpay = QueryServiceHelper.queryOne("er_manualpay", "id, statusbeforepay", new QFilter[]{q1, q2});
            //恢复单据状态
            Object billStatus = manualpay.get("statusbeforepay");
            elem.set("billstatus", billStatus);
            //移除er_manualpay
            DeleteServiceHelper.delete("er_manualpay", new QFilter[]{new QFilter("id", QCP.equals, manualpay.getLong("id"))});
            // payamount is read before it may be zeroed below, so the not-paid amount takes the
            // full payment amount. For example, payamount 800 gives notpayamount 800.
            BigDecimal payamount = elem.getBigDecimal("payamount");
            elem.set("notpayamount", payamount);
            String formid = elem.getString("formid");
            // Trip requests, trip reimbursements and daily loans also have payamount set to zero.
            // Other types keep it.
            if(this.tripBill(formid) || ErEntityTypeUtils.isDailyLoanBill(formid)){
                elem.set("payamount", 0);
            }
            // Daily and public reimbursements zero payedamount. Every other type zeroes
            // balanceamount instead.
            if (ErEntityTypeUtils.isDailyReimburseBill(formid) || ErEntityTypeUtils.isPublicReimburseBill(formid)){
                elem.set("payedamount", 0);
            }else{
                elem.set("balanceamount", 0);
            }
            // 收款信息
            DynamicObjectCollection accountEntry = elem.getDynamicObjectCollection("accountentry");
            // Each receipt row returns to unpaid. Balance and paid amounts go to zero, and the
            // not-paid amounts take the receive amounts. For example, orireceiveamount 100 and
            // receiveamount 700 give oriaccnotpayamount 100 and accnotpayamount 700.
            for (DynamicObject accountItem : accountEntry) {
                BigDecimal oriReveiveAmount = accountItem.getBigDecimal("orireceiveamount");
                BigDecimal receiveAmount = accountItem.getBigDecimal("receiveamount");
                accountItem.set("oriaccbalamount", 0);
                accountItem.set("accbalamount", 0);
                accountItem.set("oriaccnotpayamount", oriReveiveAmount);
                accountItem.set("accnotpayamount", receiveAmount);
                accountItem.set("oriaccpayedamount", 0);
                accountItem.set("accpayedamount", 0);
                accountItem.set("billstatusfield", 0);
            }
            //处理差旅申请单行程
            if (ErEntityTypeUtils.isTripReqBill(elem.getDynamicObjectType().getName())) {
                // 借款余额
                DynamicObjectCollection tripEntry = elem.getDynamicObjectCollection("tripentry");
                // This only runs when the entity type name is a trip request. It zeroes each trip
                // row's balance in original and accounting currency.
                for (DynamicObject tripItem : tripEntry) {
                    tripItem.set("oriaccbalanceamount", BigDecimal.ZERO);
                    tripItem.set("accbalanceamount", BigDecimal.ZERO);
                }
            }
        }
    }

    /**
     * True when the formid is a trip request or a trip reimbursement.
     */
    private boolean tripBill(String formid) {
        return ErEntityTypeUtils.isTripReqBill(formid) || ErEntityTypeUtils.isTripReimburseBill(formid);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        for (DynamicObject dynamicObject : e.getDataEntities()) {
            // Runs for each processed bill once the transaction has finished.
            TripReimWriteBackOrderUtil.reimburseStatus(dynamicObject.getString("formid"), dynamicObject.getLong("id"), "B");
        }
    }
}
