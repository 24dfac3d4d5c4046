/*
 * Undoes a manual repayment of trip loan bills. The validator adds a fatal error for each bill not
 * flagged as manually repaid. Each remaining bill goes back to status G with the flag cleared, and
 * its head balance is restored from the returned amount. Each trip line's balance and repay fields
 * are then rebuilt by subtracting what repayment bills that name the line as their source entry
 * have already repaid, and the head totals are moved by the same sums.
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
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 差旅借款单取消手动还款
 */
public class ErTripReqLoanBillManualRepayRollbackOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(final PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Loads the head and trip line amounts that the rollback reads and rewrites.
		final List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("billstatus");
		fieldKeys.add("balanceamount");
		fieldKeys.add("returnedamount");
		fieldKeys.add("approveamount");
		fieldKeys.add("ismanualrepay");
		fieldKeys.add("triporiaccappamount");
		fieldKeys.add("tripaccappamount");
		fieldKeys.add("triporiamount");
		fieldKeys.add("tripamount");
		fieldKeys.add("accusedamount");
		fieldKeys.add("oriaccusedamount");
		fieldKeys.add("experepayamount");
		fieldKeys.add("expeorirepayamount");
		fieldKeys.add("accbalanceamount");
		fieldKeys.add("oriaccbalanceamount");
	}

	@Override
	public void onAddValidators(final AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				final ExtendedDataEntity[] billEntities = this.getDataEntities();
				for (final ExtendedDataEntity billEntity : billEntities) {
					final DynamicObject bill = billEntity.getDataEntity();
					final boolean isManualRepay = bill.getBoolean("ismanualrepay");
					// Only bills with the manual repay flag set pass; the others get a fatal
					// error.
					if (!isManualRepay) {
						addFatalErrorMessage(billEntity, ResManager.loadKDString("不是手动还款的单据, 无需取消还款!",
								"ErTripReqLoanBillManualRepayRollbackOp_0", "fi-er-opplugin", new Object[0]));					}
				}
			}
		});
	}

	@Override
	public void beforeExecuteOperationTransaction(final BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		for (final DynamicObject loanBill : e.getDataEntities()) {
			// Read before returnedamount is cleared below, because it becomes the restored
			// balance.
			final BigDecimal headRepayed = loanBill.getBigDecimal("returnedamount");
			loanBill.set("billstatus", "G");
			loanBill.set("ismanualrepay", Boolean.FALSE);

			// The balance is restored from the returned amount, not from approved minus used. This
			// assumes the repay step set returned to the outstanding amount. What repayment bills
			// repaid before is moved back to returned line by line below.
			loanBill.set("balanceamount", headRepayed);
			loanBill.set("returnedamount", BigDecimal.ZERO);

			// 分录还款金额的处理
			final DynamicObjectCollection loanDetailEntry = loanBill.getDynamicObjectCollection("tripentry");
			for (final DynamicObject loanDetail : loanDetailEntry) {
				// Each line's balance is set back to the repay amounts written by the manual
				// repay, less what repayment bills repaid on the line before, which stays repaid.
				// This only undoes the repay step if those fields have not changed since.
				final BigDecimal detailRepayAmount = loanDetail.getBigDecimal("experepayamount");
				final BigDecimal detailOriRepayAmount = loanDetail.getBigDecimal("expeorirepayamount");
				BigDecimal billRepayAmount = BigDecimal.ZERO;
				BigDecimal billOriRepayAmount = BigDecimal.ZERO;
				// Matches repayment bill rows whose source entry id equals this trip line's
				// primary key.
				final QFilter repayFilter = new QFilter("repaymententry.sourceentryid", QCP.equals, loanDetail.getPkValue());
				for (final DynamicObject repayRow : QueryServiceHelper.query("er_repaymentbill",
						"repaymententry.repayamount repayamount,repaymententry.recamount recamount", new QFilter[] { repayFilter })) {
					// repayamount adds up into the ori sum and recamount into the plain sum.
					billOriRepayAmount = billOriRepayAmount.add(repayRow.getBigDecimal("repayamount"));
					billRepayAmount = billRepayAmount.add(repayRow.getBigDecimal("recamount"));
				}
				// Example: experepayamount 700 with repayment rows totalling 200 leaves a balance
				// of 500 and a repay amount of 200; the head balance then drops by 200 and
				// returned rises by 200.
				loanDetail.set("accbalanceamount", detailRepayAmount.subtract(billRepayAmount));
				loanDetail.set("oriaccbalanceamount", detailOriRepayAmount.subtract(billOriRepayAmount));
				loanDetail.set("expeorirepayamount", billOriRepayAmount);
				loanDetail.set("experepayamount", billRepayAmount);
				// The head is adjusted line by line with the plain sums, so after all lines
				// returned equals the total repaid through repayment bills.
				loanBill.set("balanceamount", loanBill.getBigDecimal("balanceamount").subtract(billRepayAmount));
				loanBill.set("returnedamount", loanBill.getBigDecimal("returnedamount").add(billRepayAmount));
			}
		}
	}

}
