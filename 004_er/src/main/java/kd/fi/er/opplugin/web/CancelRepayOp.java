/*
 * Reverses a manual receipt on bills. The validator lets a bill through only if all three
 * conditions hold: totalnotactrecamt is zero, billstatus is "G", and an er_manualrepay record
 * exists with the same bill number and entity type name. Inside the transaction, each bill reads
 * that record, deletes it and restores the status saved before the receipt. The bill is then reset
 * to fully uncollected: totalactrecamt goes to zero, totalnotactrecamt takes amount, and each
 * repayment entry's received amounts are zeroed.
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
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 取消收款
 */
public class CancelRepayOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billno");
        fieldKeys.add("billstatus");
        fieldKeys.add("totalnotactrecamt");
        fieldKeys.add("amount");
        fieldKeys.add("totalactrecamt");
        fieldKeys.add("totalnotactrecamt");
        fieldKeys.add("repaymententry");
        fieldKeys.add("repaymententry.orirecamount");
        fieldKeys.add("repaymententry.recamount");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity entity : dataEntities) {
                    DynamicObject bill = entity.getDataEntity();
                    BigDecimal totalnotactrecamt = bill.getBigDecimal("totalnotactrecamt");
                    // The record is matched by bill number and entity type name. Any single
                    // failing condition raises the error. For example, totalnotactrecamt 0, status
                    // "G" and an existing record pass, while totalnotactrecamt 50 fails even with
                    // the record present.
                    QFilter[] manualFilters = new QFilter[]{new QFilter("billno", QCP.equals, bill.getString("billno")),
                            new QFilter("formid", QCP.equals, bill.getDynamicObjectType().getName())};
                    // 未收款金额不为0或状态不是已收款或无手动收款记录
                    if ((BigDecimal.ZERO.compareTo(totalnotactrecamt) != 0)
                            || !"G".equals(bill.getString("billstatus"))
                            || !QueryServiceHelper.exists("er_manualrepay", manualFilters)) {
                        this.addErrorMessage(entity, ResManager.loadKDString("只有手动收款，才允许取消收款。", "CancelRepayOp_0", "fi-er-opplugin", new Object[]{}));
                    }
                }
            }
        });
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        //恢复收款金额、未收款金额及单据状态
        for (DynamicObject bill : e.getDataEntities()) {
            // 按单据编号和单据类型查找手动收款记录
            QFilter q1 = new QFilter("billno", QCP.equals, bill.getString("billno"));
            QFilter q2 = new QFilter("formid", QCP.equals, bill.getDynamicObjectType().getName());
            // The validator guarantees a matching record. Only its id and the status saved before
            // the receipt are fetched.
            DynamicObject cancelpay = QueryServiceHelper.queryOne("er_manualrepay", "id,statusbeforerepay", new QFilter[]{q1, q2});
            Object billStatus = cancelpay.get("statusbeforerepay");
            // The saved status is read before this delete, so removing the record does not lose
            // it.
            DeleteServiceHelper.delete("er_manualrepay", new QFilter[]{new QFilter("id", QCP.equals, cancelpay.getLong("id"))});
            bill.set("billStatus", billStatus);
            BigDecimal amount = bill.getBigDecimal("amount");
            bill.set("totalactrecamt", BigDecimal.ZERO);
            // For example, amount 300 leaves totalactrecamt 0 and totalnotactrecamt 300.
            bill.set("totalnotactrecamt", amount);

            //-- 还款分录
            DynamicObjectCollection repaymentEntries = bill.getDynamicObjectCollection("repaymententry");
            // Every repayment row loses its received amount in both original and local currency.
            for (DynamicObject repaymentEntry : repaymentEntries) {
                repaymentEntry.set("orirecamount", BigDecimal.ZERO);
                repaymentEntry.set("recamount", BigDecimal.ZERO);
            }
        }
    }
}
