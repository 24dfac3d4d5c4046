/*
 * Pairs each extension-case code with a method name. ErExtHelper matches the code against
 * bizextcase.number of the registered plugins, then looks up the method name by reflection on each
 * plugin class.
 */
package kd.fi.er.business.ext.enums;

public enum ErExtcaseEnum {
	/**
	 * 日常报销单初始化
	 */
	ER_EXTCASE_BILLINIT("FI_ER_DAILYREIMBURSEBILL_INIT", "initBillInfo"),
	/**
	 * 日常报销单应付款计算逻辑
	 */
	ER_EXTCASE_PAYAMOUNT("FI_ER_DAILYPAYAMOUNT_CALC", "payAmounctCalc"),
	/**
	 * 报销金额控制
	 */
	ER_EXTCASE_AMOUNTCT("FI_ER_REIMAMOUNT_CONTROL", "cancelAmountControl"),
	/**
	 * 差旅标准控制
	 */
	ER_EXTCASE_TRIPSTANDARDCTL("FI_ER_TRIPSTANDARD_CONTROL", "controlTripStandard"),
	/**
	 * 日常报销单-收款金额是否允许变更
	 */
	ER_EXTCASE_RECEIVECHANGE("FI_ER_DAILYRECEIVE_CHANGE", "isChangeReceiveAmount"),
	/**
	 * 报销金额计算
	 */
	ER_EXTCASE_REIMBURSE_AMOUNT("FI_ER_REIMBURSE_AMOUNT", ""),
	/**
	 * 获取自定义反写服务
	 */
	ER_EXTCASE_WRITEBACkSERVICE("FI_ER_WRITEBACkSERVICE_SELF","getSelfBackService"),
	;


	/**
	 * The method name must equal a plugin's public method name exactly, including case, or that
	 * plugin is skipped without an error.
	 */
	private String code;
	private String method;

	ErExtcaseEnum(String code, String method) {
		this.code = code;
		this.method = method;
	}

	public String getCode() {
		return this.code;
	}

	public String getMethod() {
		return this.method;
	}
}
