/*
 * Maps the save, submit and approve operations to the codes A, B and C.
 */
package kd.fi.er.common;

public enum BillOperateEnum {
	SAVE("A"), SUBMIT("B"), APPROVE("C");
	private String value;

	/**
	 *
	 * @param value 编码值
	 */
	BillOperateEnum(String value){
		this.value = value;
	}
	public String getValue() {
		return value;
	}

}
