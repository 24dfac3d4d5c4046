/*
 * Checks contract bills for amount and exchange-rate consistency. Every bill gets the rate check.
 * The two amount checks run only when projectentryentity has rows. No check stops the others, so
 * one bill can collect up to three error messages.
 */
package kd.fi.er.validator.publicbiz.bill.contract;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class ErContractProjectAmountValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		for(ExtendedDataEntity dataEntity:dataEntities) {
			DynamicObjectCollection projects= dataEntity.getDataEntity().getDynamicObjectCollection("projectentryentity");
			// With no project rows there is no available amount to compare against, so the expense
			// and write-off limits are skipped entirely.
			if(!projects.isEmpty()) {
				// 含税金额 不能大于立项的可用金额
				this.checkValidateAmount(dataEntity);
			}

			// 汇率为1
			this.checkChangeRate(dataEntity);
		}

	}

	/**
	 * Flags a bill whose changerate equals 1 while its currency and contractcurrency have
	 * different primary keys. compareTo ignores scale, so 1.00 also counts as 1. The message names
	 * the contract currency.
	 */
	private void checkChangeRate(ExtendedDataEntity dataEntity) {
		DynamicObject bill = dataEntity.getDataEntity();
		BigDecimal rate = bill.getBigDecimal("changerate");
		if(rate.compareTo(BigDecimal.ONE)==0) {
			DynamicObject currency = bill.getDynamicObject("currency");
			DynamicObject headCurrency = bill.getDynamicObject("contractcurrency");
			if(!Objects.equals(currency.getPkValue(), headCurrency.getPkValue())) {
				this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s汇率为1，不能提交。", "ErContractProjectAmountValidator_1", "fi-er-opplugin", new Object[0]), headCurrency.get("name")));
			}
		}
	}

	/**
	 * Builds three totals, each reduced from BigDecimal.ZERO so that an empty collection gives 0:
	 * expense amount, project available amount and project write-off amount.
	 */
	private void checkValidateAmount(ExtendedDataEntity dataEntity) {
		DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection("expenseentryentity");
		BigDecimal expenseAmt = entries.stream().map(entry->{
			return (BigDecimal)entry.get("currexpenseamount");
		}).reduce(BigDecimal.ZERO,BigDecimal::add);

		DynamicObjectCollection projects = dataEntity.getDataEntity().getDynamicObjectCollection("projectentryentity");
		BigDecimal validateAmt = projects.stream().map(entry->{
			return (BigDecimal)entry.get("projectcanamount");
		}).reduce(BigDecimal.ZERO,BigDecimal::add);

		// For example, expense rows of 300 and 500 total 800 against available amounts of 500 and
		// 200 totalling 700, so 800 > 700 adds the error. Equal totals pass.
		if(expenseAmt.compareTo(validateAmt)>0) {
			this.addErrorMessage(dataEntity,  ResManager.loadKDString("含税金额大于立项可用金额，请修改后提交。", "ErContractProjectAmountValidator_0", "fi-er-opplugin", new Object[0]));
		}

		BigDecimal writeAmt = projects.stream().map(entry->{
			return (BigDecimal)entry.get("projectwriteoffamount");
		}).reduce(BigDecimal.ZERO,BigDecimal::add);

		// The write-off total must not exceed the expense total computed above. With expenses of
		// 800, write-offs of 900 fail and write-offs of 800 pass.
		if(writeAmt.compareTo(expenseAmt)>0) {
			this.addErrorMessage(dataEntity,  ResManager.loadKDString("冲销金额大于含税金额，请修改后提交。", "ErContractProjectAmountValidator_2", "fi-er-opplugin", new Object[0]));
		}

	}

}
