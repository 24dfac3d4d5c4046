/*
 * Supplies per-currency totals of a trip reimbursement bill to the inherited multi-currency
 * auto-pay logic, and names the bill's loan write-off entry. The totals come from the detail rows
 * nested under every trip entry.
 */
package kd.fi.er.formplugin.web;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.er.common.SettlementTypeEnum;

public class TripBillMulitCurrencyAutoPayPlugin extends AbstractMultiCurrencyAutoPayPlugin {

	@Override
	public void registerListener(final EventObject e) {
		super.registerListener(e);
		// 监听工具栏按钮点击
		this.addItemClickListeners("advcontoolbarap2");
	}

	/**
	 * 子功能需要重写这个方法，来完成结算金原币和本币的汇总计算
	 * 
	 * @param billObj
	 *            单据对象
	 * @return Map<币别ID,List<BigDecimal>> 汇总金额，索引0：原币，索引1：本位币，索引2：汇率
	 */
	@Override
	protected Map<Object, List<BigDecimal>> getMuiltCurrencyAccAmountInfoOApplier(final DynamicObject billObj) {
		// Details sit two levels deep, so they are first flattened into one list.
		final DynamicObjectCollection tripEntryColl = billObj.getDynamicObjectCollection("tripentry");
		final List<DynamicObject> detailEntryColl = new ArrayList();
		for (final DynamicObject tripEntry : tripEntryColl) {
			final DynamicObjectCollection entryColl = tripEntry.getDynamicObjectCollection("entryentity");
			for (final DynamicObject detail : entryColl) {
				detailEntryColl.add(detail);
			}
		}

		// 根据币别进行分组
		final Map<Object, List<BigDecimal>> accAmtSumGroupByCurcy = new HashMap<>();
		if (!detailEntryColl.isEmpty()) {
			// Details without a currency, or with monthly settlement, are left out of every total.
			final Map<Object, List<DynamicObject>> detailGroupByCurrency = detailEntryColl.stream().filter(detail -> {
				return detail.getDynamicObject("entrycurrency") != null && !SettlementTypeEnum.MONTH_SETTLEMENT.getCode().equals(detail.getString("settlementtype"));
			}).collect(
					Collectors.groupingBy(detail -> detail.getDynamicObject("entrycurrency").getPkValue()));
			final Iterator iter = detailGroupByCurrency.entrySet().iterator();
			while (iter.hasNext()) {
				final Map.Entry<Object, List<DynamicObject>> entry = (Map.Entry) iter.next();
				final List<DynamicObject> tempDetailList = entry.getValue();
				final Object currencyID = entry.getKey();
				// 求原币和本币的汇总金额
				tempDetailList.stream().filter(detail -> detail.getBigDecimal("orientryappamount").compareTo(BigDecimal.ZERO) > 0).forEach(detail -> {
					List<BigDecimal> amtList = accAmtSumGroupByCurcy.get(currencyID);
					if (amtList != null) {
						amtList.set(0, amtList.get(0).add(detail.getBigDecimal("orientryappamount")));
						amtList.set(1, amtList.get(1).add(detail.getBigDecimal("entryappamount")));
					} else {
						// The first row of a currency sets the list to original amount, local
						// amount and exchange rate; later rows add to the two amounts and keep the
						// first rate. Example: rows of 100/700 and 50/350 give 150, 1050 and the
						// first row's rate.
						amtList = new ArrayList<>(3);
						amtList.add(detail.getBigDecimal("orientryappamount"));
						amtList.add(detail.getBigDecimal("entryappamount"));
						amtList.add(detail.getBigDecimal("exchangerate"));
					}

					accAmtSumGroupByCurcy.put(currencyID, amtList);
				});
			}
		}
		return accAmtSumGroupByCurcy;
	}

	/**
	 * 获取借款单冲销分录的标识
	 * 
	 * @return
	 */
	@Override
	protected String getWriteOffLoanEntryNumber() {
		// Key of the loan write-off entry on this bill.
		return "clearloanentry";
	}

}
