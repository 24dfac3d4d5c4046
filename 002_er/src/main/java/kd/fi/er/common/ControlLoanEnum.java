/*
 * Defines the no-control, applier and applier-plus-item settings with the codes "0", "1" and "2".
 */
package kd.fi.er.common;

/**差旅借款单据.安全项
 *
 */
public enum ControlLoanEnum {
	NO_CONTROL("0"),
	APPLIER_CONTROL("1"),
	APPLIER_ITEM_CONTROL("2");
	
	ControlLoanEnum(String type){
		this.type = type;
	}
	
	private String type;

	public String getType() {
		return type;
	}
}
