/*
 * Keeps running balance amounts on expense bills and their source bills in step when amounts are
 * written off or paid. initAmountFields sets the starting balances from approved and received
 * amounts. doBalanceReverse uses getSourceBillInfos to find the source bills named by a
 * reimbursement's write-off entries, takes each written-off amount off the matching source entry
 * and bill balance, and saves the changed source bills. doPaymentReverse changes a bill's paid and
 * unpaid totals, and optionally one account entry, for a payment or its cancellation. Only
 * doBalanceReverse saves data; the other methods only change the objects passed in.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.ReverseBillServiceHelper;

public class AmountModifyUtil {
	/**
	 * Fields loaded for travel request source bills. The list must include the trip and clear-loan
	 * entry fields that doBalanceReverse reads and writes, or those values are not loaded.
	 */
	private static String sourceTripBillProperties = "id,billno,balanceamount,usedamount,tripentry,tripentry.oriaccbalamount,tripentry.accbalamount,tripentry.oriaccbalanceamount,tripentry.accbalanceamount,clearloanentry,clearloanentry.loanoribalanceamount,clearloanentry.loanclearamount,clearloanentry.loanaccbalanceamount";
	/**
	 * Fields loaded for daily loan source bills, used when the target is a daily reimbursement.
	 */
	private static String sourceBillProperties = "id,billno,balanceamount,usedamount,expenseentryentity,expenseentryentity.oriaccbalamount,expenseentryentity.accbalamount,writeoffmoney.loanbillno,expenseentryentity.orgiexpebalanceamount,expenseentryentity.expebalanceamount";

	/**
	 * Resets balances to their starting values. Each entry balance takes the entry's approved
	 * amount, and each clear-loan entry's unpaid amounts take its received amounts. The bill's
	 * balance and its unpaid total both take approveamount. The operation argument is not read.
	 */
	public static void initAmountFields(final DynamicObject bill, final String operation) {
		String sourceEntryKey = null;
		// The bill type picks only which entry collection is walked. Both kinds then read
		// triporiaccappamount and tripaccappamount and write the same two balance fields.
		if (ErEntityTypeUtils.isTripReqBill(bill.getDataEntityType().getName())) {
			sourceEntryKey = "tripentry";
		} else if (ErEntityTypeUtils.isDailyLoanBill(bill.getDataEntityType().getName())) {
			sourceEntryKey = "expenseentryentity";
		}

		final DynamicObjectCollection entrys = bill.getDynamicObjectCollection(sourceEntryKey);
		for (final DynamicObject entry : entrys) {
			entry.set("oriaccbalamount", entry.getBigDecimal("triporiaccappamount"));
			entry.set("accbalamount", entry.getBigDecimal("tripaccappamount"));
		}
		bill.set("balanceamount", bill.getBigDecimal("approveamount"));
		final DynamicObjectCollection clearLoanEntrys = bill.getDynamicObjectCollection("clearloanentry");
		for (final DynamicObject clearLoanEntry : clearLoanEntrys) {
			clearLoanEntry.set("oriaccnotpayamount", clearLoanEntry.getBigDecimal("orireceiveamount"));
			clearLoanEntry.set("accnotpayamount", clearLoanEntry.getBigDecimal("receiveamount"));
		}
		bill.set("notpayamount", bill.getBigDecimal("approveamount"));
	}

	/**
	 * The first branch picks the field keys for trip reimbursements against travel requests, and
	 * the second picks them for daily reimbursements against daily loans. The loop below then runs
	 * the same way for both. A "return" operation reverses a write-off by negating the amounts.
	 * Any other operation checks the write-off and applies it.
	 */
	public static void doBalanceReverse(final DynamicObject targetBill, final String operation) {
		String sourceEntityNumber = null;
		String sourceEntryKey = null;
		String selectProperties = null;
		String loanClearKey = null;
		String checkAmtOriKey = null;
		String checkAmtKey = null;
		String oriloanamountKey = null;
		String loanamountKey = null;
		String oriaccbalanceamountKey = null;
		String accbalanceamountKey = null;
		String loanbillnoKey = null;
		String reqaccountentryIdKey = null;
		if (ErEntityTypeUtils.isTripReimburseBill(targetBill.getDataEntityType().getName())) {
			// 单据标识
			sourceEntityNumber = "er_tripreqbill";
			// 冲销单据分录标识
			loanClearKey = "clearloanentry";
			// 待校验单据分录标识
			sourceEntryKey = "tripentry";
			// 源单属性集
			selectProperties = AmountModifyUtil.sourceTripBillProperties;
			// 冲销金额字段标识
			checkAmtOriKey = "loanclearoriamount";
			checkAmtKey = "loanclearamount";
			// 核销分录字段标识
			reqaccountentryIdKey = "reqaccountentryid";
			// 被核销分录字段标识
			oriloanamountKey = "loanoribalanceamount";
			loanamountKey = "loanaccbalanceamount";
			oriaccbalanceamountKey = "oriaccbalanceamount";
			accbalanceamountKey = "accbalanceamount";
			loanbillnoKey = "loanbillno";
		} else if (ErEntityTypeUtils.isDailyReimburseBill(targetBill.getDataEntityType().getName())) {
			// 单据标识
			sourceEntityNumber = "er_dailyloanbill";
			// 冲销单据分录标识
			loanClearKey = "writeoffmoney";
			// 待校验单据分录标识
			sourceEntryKey = "expenseentryentity";
			// 源单属性集
			selectProperties = AmountModifyUtil.sourceBillProperties;
			// 冲销金额字段标识
			checkAmtOriKey = "accloanamount";
			checkAmtKey = "curraccloanamount";
			// 核销分录字段标识
			reqaccountentryIdKey = "sourceentryid";
			// 被核销分录字段标识
			oriloanamountKey = "loanamount";
			loanamountKey = "currloanamount";
			oriaccbalanceamountKey = "orgiexpebalanceamount";
			accbalanceamountKey = "expebalanceamount";
			loanbillnoKey = "loanbillnov1";
		}
		// Source bills are loaded once and keyed by bill number. A null map means no write-off
		// entry named a source bill, so nothing is changed or saved.
		final DynamicObjectCollection clearLoanEntrys = targetBill.getDynamicObjectCollection(loanClearKey);
		final Map<String, DynamicObject> sourceBillMap = AmountModifyUtil.getSourceBillInfos(clearLoanEntrys,
				sourceEntityNumber, selectProperties, loanbillnoKey);
		if (sourceBillMap == null) {
			return;
		}
		for (final DynamicObject clearLoanEntry : clearLoanEntrys) {
			String sourceBillNo = "";
			sourceBillNo = clearLoanEntry.getString(loanbillnoKey);
			final DynamicObject sourceBill = sourceBillMap.get(sourceBillNo);
			// An entry whose bill number matched no loaded source bill is skipped.
			if (sourceBill == null) {
				continue;
			}
			final BigDecimal balanceAmount = sourceBill.getBigDecimal("balanceamount");
			final BigDecimal usedAmount = sourceBill.getBigDecimal("usedamount");
			final String sourceAccEntryId = clearLoanEntry.getString(reqaccountentryIdKey);
			final DynamicObject sourceEntry = ReverseBillServiceHelper.getEntryById(
					sourceBill.getDynamicObjectCollection(sourceEntryKey), Long.valueOf(sourceAccEntryId));
			BigDecimal loanClearOriAmount = clearLoanEntry.getBigDecimal(checkAmtOriKey);
			BigDecimal loanClearAmount = clearLoanEntry.getBigDecimal(checkAmtKey);
			final BigDecimal oriAccBalamount = clearLoanEntry.getBigDecimal(oriloanamountKey);
			final BigDecimal accBalanceAmount = clearLoanEntry.getBigDecimal(loanamountKey);
			// Negating the amounts lets the same subtract and add steps below restore the
			// balances. For a clear amount of 200, a balanceamount of 1000 and a usedamount of 300
			// become 1200 and 100.
			if (operation.equals("return")) {
				loanClearOriAmount = loanClearOriAmount.negate();
				loanClearAmount = loanClearAmount.negate();
			} else {
				// Only the original-currency amount is checked, and it is checked against the
				// write-off entry's own original balance. For example, clearing 600 against a
				// balance of 500 throws.
				if (loanClearOriAmount.compareTo(oriAccBalamount) > 0) {
					throw new KDBizException(
							ResManager.loadKDString("冲销金额不能大于源单可用余额", "AmountModifyUtil_0", "fi-er-business", new Object[0]));
				}
			}
			// The new entry balances come from the source entry's stored balance. For example, a
			// stored balance of 500 and a clear amount of 200 gives 300, and on "return" 300 - (-200)
			// gives 500.
			sourceEntry.set(oriaccbalanceamountKey,
					sourceEntry.getBigDecimal(oriaccbalanceamountKey).subtract(loanClearOriAmount));
			sourceEntry.set(accbalanceamountKey, sourceEntry.getBigDecimal(accbalanceamountKey).subtract(loanClearAmount));
			// balanceAmount and usedAmount are read again from the source bill on each pass, so
			// several write-off entries against one bill add up. For example, two clears of 100 on
			// a balance of 1000 leave 800, and their used and balance sum stays fixed.
			sourceBill.set("balanceamount", balanceAmount.subtract(loanClearAmount));
			sourceBill.set("usedamount", usedAmount.add(loanClearAmount));
		}
		if ((sourceBillMap != null) && (sourceBillMap.size() > 0)) {
			// All loaded source bills are saved in one call after the loop, including any whose
			// entries were all skipped.
			SaveServiceHelper.save(sourceBillMap.values().toArray(new DynamicObject[0]));
		}
	}

	/**
	 * Applies a payment, or its cancellation, to a bill in both currencies. On "cancel" the
	 * accounting amount must not exceed the bill's balance, and both amounts are negated so the
	 * later steps undo a payment. On "submit" the amount must not exceed the unpaid total. Other
	 * operations are applied without a check.
	 */
	public static void doPaymentReverse(final DynamicObject bill, final String operation, BigDecimal payAmount,
			BigDecimal payAmountOri, final Long billEntryId) {
		final BigDecimal billNotPayAmount = bill.getBigDecimal("notpayamount");
		final BigDecimal billPayAmount = bill.getBigDecimal("payamount");
		final BigDecimal balanceamount = bill.getBigDecimal("balanceamount");
		if (operation.equals("cancel")) {
			if (payAmount.compareTo(balanceamount) > 0) {
				throw new KDBizException(
						ResManager.loadKDString("取消付款金额不能大于单据可用余额", "AmountModifyUtil_1", "fi-er-business", new Object[0]));
			}
			payAmount = payAmount.negate();
			payAmountOri = payAmountOri.negate();
		} else if (operation.equals("submit") && (payAmount.compareTo(billNotPayAmount) > 0)) {
			throw new KDBizException(
					ResManager.loadKDString("付款金额不能大于未付金额", "AmountModifyUtil_2", "fi-er-business", new Object[0]));
		}
		// When an entry id is given, the same change also goes to that account entry's paid and
		// unpaid fields. When it is null, only the bill totals change.
		if (billEntryId != null) {
			final DynamicObjectCollection accountEntrys = bill.getDynamicObjectCollection("accountentry");
			final DynamicObject sourceEntry = ReverseBillServiceHelper.getEntryById(accountEntrys, billEntryId);
			final BigDecimal notPayAmountOri = sourceEntry.getBigDecimal("oriaccnotpayamount");
			final BigDecimal notPayAmount = sourceEntry.getBigDecimal("accnotpayamount");
			final BigDecimal paidAmountOri = sourceEntry.getBigDecimal("oriaccpayedamount");
			final BigDecimal paidAmount = sourceEntry.getBigDecimal("accpayedamount");
			sourceEntry.set("oriaccnotpayamount", notPayAmountOri.subtract(payAmountOri));
			sourceEntry.set("accnotpayamount", notPayAmount.subtract(payAmount));
			sourceEntry.set("oriaccpayedamount", paidAmountOri.add(payAmountOri));
			sourceEntry.set("accpayedamount", paidAmount.add(payAmount));
		}
		// For example, an unpaid total of 1000 and a paid total of 0 with a payment of 400 give
		// 600 unpaid and 400 paid. Cancelling 400 afterwards gives back 1000 and 0.
		bill.set("notpayamount", billNotPayAmount.subtract(payAmount));
		bill.set("payamount", billPayAmount.add(payAmount));
		bill.set("balanceamount", billPayAmount.add(payAmount));

	}

	/**
	 * Loads, in one query with an "in" filter, the bills whose billno matches the fieldName value
	 * on any given entry, and maps them by billno. Entries with a null value are left out, and a
	 * repeated number only repeats in the filter. Returns null when no entry has a value, and an
	 * empty map when none of the numbers is found.
	 */
	public static Map<String, DynamicObject> getSourceBillInfos(final DynamicObjectCollection clearLoanEntrys,
			final String entityName, final String properties, final String fieldName) {
		final Map<String, DynamicObject> infoMap = new HashMap();
		final List<Object> values = new ArrayList();
		for (final DynamicObject clearLoanEntry : clearLoanEntrys) {
			if (clearLoanEntry.get(fieldName) != null) {
				values.add(clearLoanEntry.get(fieldName));
			}
		}
		if (values.size() > 0) {
			final QFilter f = new QFilter("billno", "in", values);
			final DynamicObject[] infos = BusinessDataServiceHelper.load(entityName, properties, new QFilter[] { f });
			for (final DynamicObject info : infos) {
				infoMap.put(info.getString("billno"), info);
			}
			return infoMap;
		} else {
			return null;
		}
	}
}
