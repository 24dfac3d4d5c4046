/*
 * Checks the loan-clearing rows of a reimbursement bill: no row may clear more than its loan's
 * remaining balance, and the amount cleared may not exceed what the bill reimburses. validate
 * passes each entity to validateLoanEntry, which adds error messages against that entity instead
 * of throwing, so one bill can collect several messages. When loanchecktype is "1", cleared
 * amounts are compared with trip detail amounts currency by currency. Otherwise getCheckLoanAmount
 * totals the clearing rows, and that total is compared with the approved amount less the
 * month-settled amount.
 */
package kd.fi.er.validator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.AmountUtils;

/**
 * 需要把借款的冲销金额校验，不能大于借款本身的金额
 */
public class TripReimburseLoanValidator extends AbstractValidator {

	@Override
	public void validate() {
		for (ExtendedDataEntity entity : getDataEntities()) {
			validateLoanEntry(entity);
		}

	}

	public void validateLoanEntry(ExtendedDataEntity dataEntity) {
		DynamicObject dynamicObject = dataEntity.getDataEntity();
		DynamicObjectCollection loanClearEntry = dynamicObject.getDynamicObjectCollection("clearloanentry");
		// A bill with no clearing rows skips every check below, including the total comparison.
		if (loanClearEntry != null && loanClearEntry.size() > 0){
			for (DynamicObject entry : loanClearEntry) {
				BigDecimal loanoribalanceamount = entry.getBigDecimal("loanoribalanceamount");
				BigDecimal loanclearoriamount = entry.getBigDecimal("loanclearoriamount");//表示要冲销的借款金额
				// Each row is checked on its own, so two over-cleared rows add the same message
				// twice.
				if (loanclearoriamount.compareTo(loanoribalanceamount) > 0){
					this.addErrorMessage(dataEntity, ResManager.loadKDString("冲销金额不能大于借款余额", "TripReimburseLoanValidator_0", "fi-er-opplugin"));
				}
			}
			DynamicObjectCollection trips = dynamicObject.getDynamicObjectCollection("tripentry");
			// Maps currency id to its localized name, so the per-currency messages below can name
			// the currency.
			Map<String, String> currencyMap = new HashMap<String, String>();
			DynamicObjectCollection loans = dynamicObject.getDynamicObjectCollection("clearloanentry");
			for (DynamicObject loan : loans) {
				DynamicObject loancurrencyObj = loan.getDynamicObject("loancurrency");
				if (loancurrencyObj != null) {
					String currencyid = loancurrencyObj.getString("id");
					currencyMap.put(currencyid, loancurrencyObj.getLocaleString("name").getLocaleValue());
				}
			}
			
			String loanchecktype = dynamicObject.getString("loanchecktype");
			
			// Mode "1" checks per currency; any other value, or null, falls to the single total
			// check in the else branch.
			if(loanchecktype!=null&&"1".equals(loanchecktype)) {
				Map<String, BigDecimal> entryCurrencyAmount = AmountUtils.groupByCurrency(trips, "entryentity",
						"entrycurrency", "orientryappamount");
				Map<String, BigDecimal> loanCurrencAmount = AmountUtils.groupByCurrency(loans, "loancurrency",
						"loanclearoriamount");
				for (Map.Entry<String, BigDecimal> entry : loanCurrencAmount.entrySet()) {
					String currency = entry.getKey();
					BigDecimal amount = loanCurrencAmount.get(currency);
					  // Currencies with nothing cleared are skipped, so they need no matching trip
					  // details.
					  if(amount == null || amount.compareTo(BigDecimal.ZERO) == 0){
						  continue;
					  }
					  // The currency is cleared but no trip detail uses it, so there is no amount
					  // it could be set against.
					  if(entryCurrencyAmount.get(currency) == null) {
						  this.addErrorMessage(dataEntity, String.format("%1$s%2$s%3$s", 
								  ResManager.loadKDString("差旅明细中未报销“", "TripReimburseLoanValidator_2", "fi-er-opplugin"), 
								  currencyMap.get(currency), 
								  ResManager.loadKDString("”， 无法冲销。" ,"TripReimburseLoanValidator_3", "fi-er-opplugin")));
					  }
					  else if(amount.compareTo(entryCurrencyAmount.get(currency)) > 0) {
						  this.addErrorMessage(dataEntity, String.format("%1$s%2$s%3$s", 
								  ResManager.loadKDString("币别 ", "TripReimburseLoanValidator_4", "fi-er-opplugin"), 
								  currencyMap.get(currency), 
								  ResManager.loadKDString(" 总冲销金额不能大于该币别总报销金额。" ,"TripReimburseLoanValidator_5", "fi-er-opplugin")));
					  }
				}
			}else {
				BigDecimal approveAmount = dynamicObject.getBigDecimal("approveamount");
				BigDecimal monthsettleAmount = dynamicObject.getBigDecimal("monthsettleamount");
				// For example, approveamount 1000 and monthsettleamount 300 leave 700, so clearing
				// 800 in total fails.
				approveAmount = approveAmount.subtract(monthsettleAmount);
				BigDecimal checkLoanAmount = getCheckLoanAmount(dynamicObject);
				if(checkLoanAmount.compareTo(approveAmount)>0) {
					this.addErrorMessage(dataEntity,
							ResManager.loadKDString("冲销金额不能大于报销金额。", "TripReimburseLoanValidator_6", "fi-er-opplugin"));
				}
			}
		}
	}
	
	/**
	 * Sums loanclearamount over all clearing rows; with no rows the result stays zero.
	 */
	private BigDecimal getCheckLoanAmount(DynamicObject reimburseBill) {
		BigDecimal checkloanamount = BigDecimal.ZERO;
		DynamicObjectCollection clearloanentrys = reimburseBill.getDynamicObjectCollection("clearloanentry");
		if (clearloanentrys.size() > 0){
			for (DynamicObject entry : clearloanentrys) {
				BigDecimal loanclearoriamount = entry.getBigDecimal("loanclearamount");
				checkloanamount = checkloanamount.add(loanclearoriamount);
			}
		}
		return checkloanamount;
	}

}
