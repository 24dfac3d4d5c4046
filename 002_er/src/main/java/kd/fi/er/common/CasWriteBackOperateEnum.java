/*
 * Names the write-back operations pay, cancel pay, renote, reback and refund, pairing each with a
 * localized label and an operation key such as "pay". Both static lookups scan the constants in
 * declaration order, match the key exactly and case-sensitively, and return the label or the
 * constant, or null when nothing matches.
 */
package kd.fi.er.common;

import kd.bos.dataentity.resource.ResManager;

public enum  CasWriteBackOperateEnum {
	PAY(getPAY(), "pay"),
	CANCELPAY(getCANCELPAY(), "cancelPay"),
	RENOTE(getRENOTE(), "renote"),
	REBACK(getREBACK(), "reback"),
	REFUND(getREFUND(), "refund");

	/**
	 * Holds the localized label. getName returns this field, not Enum.name(), so PAY yields the
	 * loaded text rather than "PAY".
	 */
	private String name;
	private String value;

	private static String getPAY(){
		return ResManager.loadKDString("付款","CasWriteBackOperateEnum_0",  "fi-er-common", new Object[0]);
	}

	private static String getCANCELPAY(){
		return ResManager.loadKDString("取消付款","CasWriteBackOperateEnum_1",  "fi-er-common", new Object[0]);
	}

	private static String getRENOTE(){
		return ResManager.loadKDString("退票","CasWriteBackOperateEnum_2",  "fi-er-common", new Object[0]);
	}

	private static String getREBACK(){
		return ResManager.loadKDString("退单","CasWriteBackOperateEnum_3",  "fi-er-common", new Object[0]);
	}

	private static String getREFUND(){
		return ResManager.loadKDString("退款","CasWriteBackOperateEnum_4",  "fi-er-common", new Object[0]);
	}

	private static String getPAYVALIDATE(){
		return ResManager.loadKDString("付款校验","CasWriteBackOperateEnum_5",  "fi-er-common", new Object[0]);
	}

	private static String getCANCELPAYVALIDATE(){
		return ResManager.loadKDString("取消付款校验","CasWriteBackOperateEnum_6",  "fi-er-common", new Object[0]);
	}

	CasWriteBackOperateEnum(String name, String value){
		this.name =  name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * For example, "cancelPay" yields the CANCELPAY label, while "CancelPay" or null yields null,
	 * because the constant's key is the receiver of equals.
	 */
	public static String getName(String value){
		String name = null;
		for (CasWriteBackOperateEnum type : CasWriteBackOperateEnum.values()) {
			if(type.getValue().equals(value)){
				name = type.name;
				break;
			}
		}
		return name;
	}

	public static CasWriteBackOperateEnum getWriteOperateEnumByValue(String value){
		CasWriteBackOperateEnum writeBackOperateEnum = null;
		for (CasWriteBackOperateEnum type : CasWriteBackOperateEnum.values()) {
			if (type.getValue().equals(value)) {
				writeBackOperateEnum = type;
				break;
			}
		}
		return writeBackOperateEnum;
	}

}
