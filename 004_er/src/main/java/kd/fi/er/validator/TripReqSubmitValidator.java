/*
 * Checks trip requests on submit, stopping at the first failed check for each bill, so the status
 * and loan checks give a bill at most one message. The bill must be in status A or D, and the
 * message is worded differently for loan and non-loan bills. Loan bills then go through these
 * checks in order: the repayment date, the presence of payee rows, enabled payee banks, payee
 * currencies, the payee total against the cash amount, and an outstanding-loan lookup through
 * LoanBalanceServiceHelper. Bills that pass and are loan or traveler bills must also name an
 * expense item on every trip row.
 */
package kd.fi.er.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.servicehelper.LoanBalanceServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.ErBillStatusEnum;

import org.apache.commons.lang3.StringUtils;

public class TripReqSubmitValidator extends AbstractValidator {

	@Override
	public void validate() {
		
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		// The label lets the currency check inside the payee-row loop skip straight to the next
		// bill.
		entities:
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject dynamicObject = dataEntity.getDataEntity();
			String billStatus = dynamicObject.getString("billstatus");
			boolean isLoan = dynamicObject.getBoolean("isloan");
			boolean istravelers = dynamicObject.getBoolean("istravelers");
			if (!ErBillStatusEnum.A.toString().equals(billStatus) && !ErBillStatusEnum.D.toString().equals(billStatus)) {
				if (!isLoan) {
					addErrorMessage(dataEntity,
							ResManager.loadKDString("暂存的出差申请单才允许提交。",
									"TripReqSubmitValidator_10",
									"fi-er-opplugin", new Object[0]));
				} else {
					addErrorMessage(dataEntity,
							ResManager.loadKDString("暂存的出差申请单(借)才允许提交。",
									"TripReqSubmitValidator_11",
									"fi-er-opplugin", new Object[0]));
				}
				continue;
			}
			
			if (isLoan) {
				// 预计还款日期必填，必须大于申请日期
				Date repaydate = dynamicObject.getDate("repaymentdate");
				Date bizdate = dynamicObject.getDate("bizdate");
				// before is strict, so a repayment date equal to the application date is accepted.
				if (repaydate == null || repaydate.before(bizdate)) {
					addErrorMessage(dataEntity,
							ResManager.loadKDString("预计还款日期必须大于申请日期。",
									"TripReqSubmitValidator_12",
									"fi-er-opplugin", new Object[0]));
					continue;
				}
				DynamicObjectCollection accountEntrys = dynamicObject.getDynamicObjectCollection("accountentry");
				if (accountEntrys == null || accountEntrys.isEmpty()) {
					addErrorMessage(dataEntity,
							ResManager.loadKDString("请填写收款信息。",
									"TripReqSubmitValidator_3",
									"fi-er-opplugin", new Object[0]));
					continue;
				}
				// 检查收款人银行是否禁用
				List<Integer> indexs = new ArrayList<>();
				// Row numbers start at 1 for the message.
				int index = 1;
				for (DynamicObject accountEntry : accountEntrys) {
					DynamicObject payerbank = accountEntry.getDynamicObject("payerbank");
					if (payerbank != null && !payerbank.getBoolean("enable")) {
						indexs.add(index);
					}
					index++;
				}
				if (!indexs.isEmpty()) {
					addErrorMessage(dataEntity,
							ResManager.loadKDString("收款信息第%s行中的开户银行已被禁用。",
									"TripReqSubmitValidator_14",
									"fi-er-opplugin", new Object[] { indexs.toString().replaceAll("[^\\d|,]", "").replaceAll(",", "，") }));
					continue;
				}
				
				BigDecimal totalReceiveAmount = BigDecimal.ZERO;
				for (DynamicObject accountEntry : accountEntrys) {
					BigDecimal receiveAmount = accountEntry.getBigDecimal("receiveamount");
					totalReceiveAmount = totalReceiveAmount.add(receiveAmount);
					if (accountEntry.getDynamicObject("accountcurrency") == null) {
						addErrorMessage(dataEntity,
								ResManager.loadKDString("请填写收款信息币别。",
										"TripReqSubmitValidator_13",
										"fi-er-opplugin", new Object[0]));
						// The first row without a currency ends work on this bill, so the total is
						// only partly summed and never compared.
						continue entities;
					}
				}
				
				BigDecimal encashamount = dynamicObject.getBigDecimal("encashamount");
				// compareTo is used, so scale differences such as 50.0 against 50 do not count as
				// a mismatch.
				if (totalReceiveAmount.compareTo(encashamount) != 0) {
					addErrorMessage(dataEntity,
							ResManager.loadKDString("收款金额本位币之和必须等于付现金额。",
									"TripReqSubmitValidator_7",
									"fi-er-opplugin", new Object[0]));
					continue;
				}

				Set<Long> itemSet = dynamicObject.getDynamicObjectCollection("tripentry").stream()
						.map(row -> ErCommonUtils.getPk(row.getDynamicObject("tripexpenseitem")))
						.filter(pk -> pk != null).collect(Collectors.toSet());
				String msg = LoanBalanceServiceHelper.getloanBillMsg(dynamicObject.getDynamicObject("company"),
						dynamicObject.getDynamicObject("applier"), itemSet);
				if (StringUtils.isNotBlank(msg)) {
					addFatalErrorMessage(dataEntity, msg);
					continue;
				}
			}
			// Reached by non-loan bills in status A or D and by loan bills that passed every check
			// above. Only one message is added, however many rows lack an item.
			if (isLoan || istravelers) {
				DynamicObjectCollection tripentrys = dynamicObject.getDynamicObjectCollection("tripentry");
				for (DynamicObject tripentry : tripentrys) {
					if(tripentry.get("tripexpenseitem")==null){
						addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“费用项目”。", "TripReqSubmitValidator_9", "fi-er-opplugin", new Object[0]));
						break;
					}
				}
			}
		}
	}
	
}
