/*
 * For reimbursement bills linked to contracts, limits the reimbursed total to the contracts'
 * reimbursable total and the received total to the contracts' unpaid total. Both comparisons go
 * through PublicBillUtil.compareWithTail with 0.1 as its third argument. Framework-contract bills
 * and bills without contract rows skip both checks.
 */
package kd.fi.er.validator.publicbiz.bill.reim;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.pub.PublicBillUtil;

/**
 * 合同关联，报销金额不大于合计金额
 *
 */
public class RelationContractAmountValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntitys = this.getDataEntities();
		for (ExtendedDataEntity dataEntity : dataEntitys) {
			DynamicObject bill = dataEntity.getDataEntity();
			DynamicObjectCollection exps = bill.getDynamicObjectCollection("expenseentryentity");
			// The expense total is summed before the early exits. A reduce without an identity
			// yields an empty Optional when there are no rows, and orElse turns that into 0.
			BigDecimal currAmountTO = exps.stream().map(e -> (BigDecimal) e.get("currexpenseamount")).reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO);

			// 1. 骨架合同
            boolean frameworkcontract = bill.getBoolean("frameworkcontract");
            // Framework contracts are exempt from both limits below, so those checks apply only to
            // ordinary contracts.
            if (frameworkcontract) {
                continue;
            }

            // 2. 报销金额  不大于可报销金额
			DynamicObjectCollection contracts = bill.getDynamicObjectCollection("contractentry");
			// A bill with no linked contract rows has no limits to check, so it passes.
			if (contracts.size() <=0 ){
			    continue;
            }
			BigDecimal currCanAmountTO = contracts.stream().map(e -> (BigDecimal) e.get("contractcurrcanamount")).reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO);


			BigDecimal reim_max_subsidy = BigDecimal.valueOf(0.1);
			// Only a compareWithTail result above 0 counts as exceeding the limit. The same 0.1
			// value is reused for the receipt check.
			if (PublicBillUtil.compareWithTail(currAmountTO, currCanAmountTO, reim_max_subsidy) > 0) {
				this.addErrorMessage(dataEntity,  ResManager.loadKDString("报销金额不能大于关联合同可报销金额合计，请修改后再提交。", "RelationContractAmountValidator_0", "fi-er-opplugin", new Object[0]));
			}

			// 3. 收款金额
			BigDecimal notPayAmountTO = contracts.stream().map(e -> (BigDecimal) e.get("contractnotpayamount")).reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO);
			DynamicObjectCollection accounts = bill.getDynamicObjectCollection("accountentry");
			BigDecimal receiveAmountTO = accounts.stream().map(e -> (BigDecimal) e.get("receiveamount")).reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO);
			// Received amounts come from accountentry rows, while the limit comes from the
			// contracts' unpaid amounts. Both checks can add an error to the same bill.
			if (PublicBillUtil.compareWithTail(receiveAmountTO,notPayAmountTO,reim_max_subsidy) > 0){
				this.addErrorMessage(dataEntity,  ResManager.loadKDString("收款金额不能大于关联合同未付金额合计，请修改后再提交。", "RelationContractAmountValidator_0", "fi-er-opplugin", new Object[0]));
			}

		}
	}
}
