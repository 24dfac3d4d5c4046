package kd.fi.er.opplugin.web;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅借款单手动还款
 */
public class ErTripReqLoanBillManualRepayOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(final PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Every field that the transaction step reads or writes must be added here to be loaded.
		final List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("billstatus");
		fieldKeys.add("balanceamount");
		fieldKeys.add("returnedamount");
		fieldKeys.add("approveamount");
		fieldKeys.add("ismanualrepay");
		fieldKeys.add("usedamount");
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
					final Long billPkId = (Long) billEntity.getBillPkId();
					final DynamicObject bill = billEntity.getDataEntity();
					// Adds a fatal error for any status other than G, but the downstream check
					// below still runs for the same bill.
					if (!StringUtils.equals("G", bill.getString("billstatus"))) {

						addFatalErrorMessage(billEntity, ResManager.loadKDString("非已付款状态单据, 无需手动还款!",
								"ErTripReqLoanBillManualRepayOp_0", "fi-er-opplugin", new Object[0]));
					}
					final String entityName = bill.getDataEntityType().getName();
					// Maps each downstream bill type to the ids of this loan's downstream bills.
					final Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(entityName,
							new Long[] { billPkId });

					// Payment bills and everything downstream of them are pruned before the
					// in-flight check, so they never block the repayment here.
					if (!CollectionUtils.isEmpty(targetBills) && (targetBills.containsKey("cas_paybill")
							|| targetBills.containsKey("cas_agentpaybill"))) {
						preDealTargetBills("cas_paybill", targetBills);
						preDealTargetBills("cas_agentpaybill", targetBills);
					}

					// Each remaining downstream type is queried for one bill of its ids still in
					// status A to D; a match adds the error, once per such type.
					final Iterator<Map.Entry<String, HashSet<Long>>> tBillIt = targetBills.entrySet().iterator();
					while (tBillIt.hasNext()) {
						final Map.Entry<String, HashSet<Long>> tBill = tBillIt.next();
						final String tBillEntityId = tBill.getKey();
						final Set<Long> tBillIds = tBill.getValue();
						final QFilter statusFilter = new QFilter("billstatus", "in",
								new String[] { "A", "B", "C", "D" });
						final QFilter idFilter = new QFilter("id", "in", tBillIds);

						final DynamicObject targetBillDym = QueryServiceHelper.queryOne(tBillEntityId, "id",
								new QFilter[] { statusFilter, idFilter });
						if (targetBillDym != null) {
							addErrorMessage(billEntity, ResManager.loadKDString("下游存在在途单据, 无法手动还款",
									"ErTripReqLoanBillManualRepayOp_1", "fi-er-opplugin", new Object[0]));
						}
					}
				}
			}

			// Removes from targetBills every bill that also shows up downstream of entityName's
			// bills (a type goes when none of its bills is left), then removes entityName itself.
			// This changes the caller's map in place.
			private void preDealTargetBills(final String entityName,
					final Map<String, HashSet<Long>> targetBills) {
				// keySet is a live view of the map, so iterator.remove below deletes the whole
				// entry from targetBills.
				final Set<String> entityNameSet = targetBills.keySet();
				final HashSet<Long> payBillIds = targetBills.get(entityName);
				if (CollectionUtils.isEmpty(payBillIds)) {
					return;
				}
				final Map<String, HashSet<Long>> downCasPayBills = BFTrackerServiceHelper.findTargetBills(entityName,
						payBillIds.toArray(new Long[0]));
				final Iterator<String> iterator = entityNameSet.iterator();
				while (iterator.hasNext()) {
					final String next = iterator.next();
					// Example: if the loan's downstream type X holds ids {1,2} and the payment
					// bills' downstream X holds {1}, X keeps {2}; if it held {1,2}, X is dropped.
					if (downCasPayBills.containsKey(next) && !next.equals(entityName)) {
						final HashSet<Long> remainIds = targetBills.get(next);
						remainIds.removeAll(downCasPayBills.get(next));
						if (remainIds.isEmpty()) {
							iterator.remove();
						}
					}
				}
				targetBills.remove(entityName);
			}
		});
	}

	@Override
	public void beforeExecuteOperationTransaction(final BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		for (final DynamicObject loanBill : e.getDataEntities()) {
			final BigDecimal headRepayed = loanBill.getBigDecimal("returnedamount");
			final BigDecimal headReimbursed = loanBill.getBigDecimal("usedamount");
			final BigDecimal headApproveAmount = loanBill.getBigDecimal("approveamount");

			// Records whether the loan was reimbursed, repaid, both or neither; the line step
			// treats both and reimburse alike, and repay and neither alike.
			String repayCase = "both";
			loanBill.set("billstatus", "I");
			loanBill.set("ismanualrepay", Boolean.TRUE);

			// 单据级别的还款金额的处理
			if (headReimbursed.compareTo(BigDecimal.ZERO) != 0) {
				repayCase = "reimburse";
				loanBill.set("balanceamount", BigDecimal.ZERO);
				loanBill.set("returnedamount", headApproveAmount.subtract(headReimbursed));
				if (headRepayed.compareTo(BigDecimal.ZERO) != 0) {
					repayCase = "both";
				}
			} else {
				repayCase = "repay";
				loanBill.set("balanceamount", BigDecimal.ZERO);
				loanBill.set("returnedamount", headApproveAmount);
				if (headRepayed.compareTo(BigDecimal.ZERO) == 0) {
					repayCase = "neither";
				}
			}

			// 分录还款金额的处理
			final DynamicObjectCollection loanDetailEntry = loanBill.getDynamicObjectCollection("tripentry");
			// Lines follow the head: when reimbursed, each repay amount is the applied amount less
			// the reimbursed amount, in both the ori and the plain fields; otherwise it is the
			// whole applied amount, and balances become zero in every case.
			for (final DynamicObject loanDetail : loanDetailEntry) {
				final BigDecimal detailAppOriAmount = loanDetail.getBigDecimal("triporiaccappamount");
				final BigDecimal detailAppAmount = loanDetail.getBigDecimal("tripaccappamount");
				final BigDecimal detailReimburseAmount = loanDetail.getBigDecimal("accusedamount");
				final BigDecimal detailReimburseOriAmount = loanDetail.getBigDecimal("oriaccusedamount");
				switch (repayCase) {
				case "both":
				case "reimburse":
					loanDetail.set("expeorirepayamount", detailAppOriAmount.subtract(detailReimburseOriAmount));
					loanDetail.set("experepayamount", detailAppAmount.subtract(detailReimburseAmount));
					loanDetail.set("oriaccbalanceamount", BigDecimal.ZERO);
					loanDetail.set("accbalanceamount", BigDecimal.ZERO);
					break;
				case "repay":
				case "neither":
					loanDetail.set("expeorirepayamount", detailAppOriAmount);
					loanDetail.set("experepayamount", detailAppAmount);
					loanDetail.set("accbalanceamount", BigDecimal.ZERO);
					loanDetail.set("oriaccbalanceamount", BigDecimal.ZERO);
					break;
				}
			}
		}
	}

}
