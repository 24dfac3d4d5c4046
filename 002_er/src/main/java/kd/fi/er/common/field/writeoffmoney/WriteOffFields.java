/*
 * Base for the per-bill-type sets of write-off field keys. Subclasses assign the public fields in
 * private constructors, and getAllFiedName reads them all back by reflection.
 */
package kd.fi.er.common.field.writeoffmoney;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDException;

public abstract class WriteOffFields {
	//核销业务单业务单子表字段key
	public String entryKey;
	public String loanClearKey;//核销业务单
	public String entryCurrencyKey;//币别
	public String loanClearCurrencyKey;
	public String entryExchangerateKey;//汇率
	public String approveAmtOriKey;//审批金额(原币)
	public String approveAmtKey;//审批金额(本位币)
	public String checkAmtOriKey;//本次冲账合计金额(原币)
	public String checkAmtKey;//本次冲账合计金额(本位币)
	public String loanBalanceOriAmtkey;//剩余冲账金额(原币)
	public String loanBalanceAmtkey;//剩余冲账金额(本位币)
	public String encashAmtKey;//兑现金额(本位币)
	public String entryQuoteTypeKey;//报价方式
	public String entryChangeRateKey;//汇率
	public String expAmountKey; //审核金额（本位币）
	//所有公开字段的值集合
	public final List<String> getAllFiedName(){
		List<String> ret = new ArrayList<>(12);
		// getFields returns every public field, inherited ones included, in no guaranteed order,
		// so callers should not rely on list positions.
		Field[] fields = this.getClass().getFields();
		Object value;
		try {
			for(Field field : fields){
				value = field.get(this);
				// String.valueOf turns a key that a subclass left unset into the text "null".
				ret.add(String.valueOf(value));
			}
			return ret;
		} catch (Exception e) {
			// Reflection failures are rethrown wrapped in KDException.
			throw new KDException(e, null, new Object[0]);
		} 
	}
}
