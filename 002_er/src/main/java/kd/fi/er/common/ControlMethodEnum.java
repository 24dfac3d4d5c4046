/*
 * Lists four control methods with the codes "0" to "3" and finds one by its code.
 */
package kd.fi.er.common;

/**费用报销单.费用说明.管控方式
 *
 */
public enum ControlMethodEnum {
	
	NO_CONTROL("0"),
	STRICT_CONTROL("1"),
	DESC_CONTROL("2"),
	TIP_CONTROL("3");
	
	ControlMethodEnum(String value){
		this.value = value;
	}
	
	private String value;

	public String getValue() {
		return value;
	}
	
	/**
	 * Matches the code exactly. For example, "2" gives DESC_CONTROL, and an unknown or null code
	 * gives null.
	 */
	public static ControlMethodEnum getContrlMethodEnumByValue(String value) {
		for(ControlMethodEnum methodEnum : ControlMethodEnum.values()) {
			if(methodEnum.getValue().equals(value)){
				return methodEnum;
			}
		}
		return null;
	}
}
