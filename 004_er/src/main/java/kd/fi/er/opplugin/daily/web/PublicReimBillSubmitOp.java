/*
 * Registers three validators for public reimbursement bills: duplicate payee rows, write-off rows
 * that are duplicated or too large, and the available balance of related contracts. The payee,
 * write-off and contract entries they check are loaded in onPreparePropertys. All three are added
 * whatever the operation key is.
 */
package kd.fi.er.opplugin.daily.web;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.fi.er.validator.ReimbAccEntryForPayableValidator;
import kd.fi.er.validator.ReimbWrLoanEntryForPayableValidator;
import kd.fi.er.validator.publicbiz.bill.reim.RelationContractAmountValidator;

/**
 * <p>
 *  对公报销单提交操作
 * </p>
 */
public class PublicReimBillSubmitOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The payee account entry, the write-off entry and the contract entry are loaded together
        // with payer, applier and company, so the validators have the rows they check.
        List<String> fieldList = e.getFieldKeys();
        fieldList.add("accountentry");
        fieldList.add("payeraccount");
        fieldList.add("writeoffmoney");
        fieldList.add("accountentry");
        fieldList.add("loanbillnov1");
        fieldList.add("applier");
        fieldList.add("payertype");
        fieldList.add("payername");
        fieldList.add("company");
        fieldList.add("contractentry");
    }

    /**
     * 增加数据校验
     *
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 校验收款信息是否重复
        e.addValidator(new ReimbAccEntryForPayableValidator());
        // 校验支付单中核销信息是否重复和过大
        e.addValidator(new ReimbWrLoanEntryForPayableValidator());
        //校验关联合同可用余额
        e.addValidator(new RelationContractAmountValidator());
    }
}
