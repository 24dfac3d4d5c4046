/*
 * Maps the subsidy-day system parameter to the int values 0, 1 and 2, exposed through getValue().
 */
package kd.fi.er.common.type;

/**
 * 补贴天数系统参数
 *
 */
public enum SubsidiesDayParamEnum {
	/**
	 * 不控制
	 */
	NORMAL_CONTROL(0),
	/**
	 * 第天加1
	 */
	ADD_ONE_CONTROL(1),
	/**
	 * 最后一天补贴0.5
	 */
	ADD_HALF_CONTROL(2);

	private int value;

	SubsidiesDayParamEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
