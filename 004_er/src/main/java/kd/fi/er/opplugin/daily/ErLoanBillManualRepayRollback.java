/*
 * Undoes a manual repayment of loan bills. The validator accepts only bills flagged as manually
 * repaid. Before the transaction, each bill goes back to status G with the flag cleared. Header
 * and entry amounts are rebuilt from the values manual repay left, plus the repayment-bill rows
 * that point at each entry. Amounts those rows repaid stay counted as repaid and returned, and the
 * rest goes back to balance.
 */
package kd.fi.er.opplugin.daily;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 借款单取消手动还款功能
 */
public class ErLoanBillManualRepayRollback extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Same field list as manual repay, since this reverses the same header and entry amounts.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billstatus");
        fieldKeys.add("balanceamount");
        fieldKeys.add("returnedamount");
        fieldKeys.add("appliedreimburseamount");
        fieldKeys.add("approveamount");
        fieldKeys.add("ismanualrepay");
        fieldKeys.add("expeapproveamount");
        fieldKeys.add("expeapprovecurramount");
        fieldKeys.add("orgiexpebalanceamount");
        fieldKeys.add("expebalanceamount");
        fieldKeys.add("expehasreimamount");
        fieldKeys.add("expeorihasreimamount");
        fieldKeys.add("expusedamount");
        fieldKeys.add("exporiusedamount");
        fieldKeys.add("experepayamount");
        fieldKeys.add("expeorirepayamount");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator(){

            @Override
            public void validate() {
                ExtendedDataEntity[] billEntities = this.getDataEntities();
                for (ExtendedDataEntity billEntity : billEntities) {
                    DynamicObject bill = billEntity.getDataEntity();
                    boolean isManualRepay = bill.getBoolean("ismanualrepay");
                    // Status is not checked; the flag alone decides.
                    if( !isManualRepay ) {
                        this.addErrorMessage(billEntity, ResManager.loadKDString("不是手动还款的单据, 无需取消还款", "ErLoanBillManualRepayRollback_0", "fi-er-opplugin"));
                    }
                }
            }
        });
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        for (DynamicObject loanBill : e.getDataEntities()) {
            // Read before the header is overwritten below.
            BigDecimal headRepayed = loanBill.getBigDecimal("returnedamount");
            loanBill.set("billstatus", "G");
            loanBill.set("ismanualrepay", Boolean.FALSE);
            // Moves the repaid amount back into the balance, reversing the header values set by
            // manual repay: returned 700 becomes balance 700 and returned 0. What repayment bills
            // repaid before is moved back to returned entry by entry below.
            loanBill.set("balanceamount", headRepayed);
            loanBill.set("returnedamount", BigDecimal.ZERO);
            DynamicObjectCollection loanDetailEntry = loanBill.getDynamicObjectCollection("expenseentryentity");
            for (DynamicObject loanDetail : loanDetailEntry) {
                BigDecimal detailRepayAmount = loanDetail.getBigDecimal("experepayamount");
                BigDecimal detailOriRepayAmount = loanDetail.getBigDecimal("expeorirepayamount");
                // Each entry's repay amounts, in both currencies, go back to its balance, less what
                // repayment bills repaid on the entry before the manual repay, which stays repaid.
                BigDecimal billRepayAmount = BigDecimal.ZERO;
                BigDecimal billOriRepayAmount = BigDecimal.ZERO;
                // Matches repayment entry rows whose source entry id is this loan entry's primary
                // key. No status filter is applied to the repayment bills.
                QFilter repayFilter = new QFilter("repaymententry.sourceentryid", QCP.equals, loanDetail.getPkValue());
                for (DynamicObject repayRow : QueryServiceHelper.query("er_repaymentbill",
                        "repaymententry.repayamount repayamount,repaymententry.recamount recamount", new QFilter[]{repayFilter})) {
                    // repayamount adds to the original-currency total and recamount to the other
                    // total.
                    billOriRepayAmount = billOriRepayAmount.add(repayRow.getBigDecimal("repayamount"));
                    billRepayAmount = billRepayAmount.add(repayRow.getBigDecimal("recamount"));
                }
                // Manual repay zeroed the reimbursed amounts and left repay at approved minus
                // reimbursed, so approved minus repay gives them back.
                loanDetail.set("expehasreimamount", loanDetail.getBigDecimal("expeapprovecurramount").subtract(detailRepayAmount));
                loanDetail.set("expeorihasreimamount", loanDetail.getBigDecimal("expeapproveamount").subtract(detailOriRepayAmount));
                // Example: approved 1000, repay 700 after manual repay, and repayment rows of 200
                // give reimbursed 300, balance 500 and repay 200.
                loanDetail.set("expebalanceamount", detailRepayAmount.subtract(billRepayAmount));
                loanDetail.set("orgiexpebalanceamount", detailOriRepayAmount.subtract(billOriRepayAmount));
                loanDetail.set("experepayamount", billRepayAmount);
                // Only what repayment bills repaid stays as repay; the share from manual repay is
                // gone.
                loanDetail.set("expeorirepayamount", billOriRepayAmount);
                // Header amounts move by each entry's recamount total in turn. With one such entry
                // of 200, the header goes from balance 700 and returned 0 to balance 500 and
                // returned 200.
                loanBill.set("balanceamount", loanBill.getBigDecimal("balanceamount").subtract(billRepayAmount));
                loanBill.set("returnedamount", loanBill.getBigDecimal("returnedamount").add(billRepayAmount));
            }

        }
    }

}
