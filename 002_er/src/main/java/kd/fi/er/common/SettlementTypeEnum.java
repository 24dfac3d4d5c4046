/*
 * Pairs two settlement kinds with the string codes "2" and "1"; no lookup from code back to
 * constant exists.
 */
package kd.fi.er.common;

public enum SettlementTypeEnum {
	/**
	 * 月度结算
	 */
	MONTH_SETTLEMENT("2"),
	
	/**
	 *  现金支付
	 */
	CASH_PAYMENT("1");

	private String code;
	SettlementTypeEnum(String code){
		this.code=code;
	}

	public String getCode() {
		return code;
	}
}
