/*
 * Lists four vehicle-use kinds, each with a code from "1" to "4", a localized label and a type
 * string, and looks a kind up by its code.
 */
package kd.fi.er.common;

import kd.bos.dataentity.resource.ResManager;

public enum CarTypeEnum {
	TRAVEL("1", getTRAVEL(),"CLYC"), DAILY("2", getDAILY(),"GWYC"),OVERTIME("3", getOVERTIME(),"GZRJBYC"),HOVERTIME("4", getHOVERTIME(),"ZMJB");

	private String value;
	private String code;
	private String type;
	
	/**
	 * These helpers run while the constants are built, so each label is loaded once, at class
	 * initialization, and getValue keeps returning that string.
	 */
	private static String getTRAVEL(){
		 return ResManager.loadKDString("差旅用车","CarTypeEnum_1",  "fi-er-common", new Object[0]);
	}

	private static String getDAILY(){
		return ResManager.loadKDString("公务出行用车","CarTypeEnum_2",  "fi-er-common", new Object[0]);
	}
	
	private static String getOVERTIME(){
		return ResManager.loadKDString("工作日加班用车","CarTypeEnum_3",  "fi-er-common", new Object[0]);
	}
	
	private static String getHOVERTIME(){
		return ResManager.loadKDString("周末/节假日加班用车","CarTypeEnum_4",  "fi-er-common", new Object[0]);
	}

	/**
	 * Arguments arrive as code, label, type, so each constant's first literal is its code.
	 */
	CarTypeEnum(String code, String value,String type) {
		this.code = code;
		this.value = value;
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public String getCode() {
		return code;
	}

	public String getType() {
		return type;
	}
	/**
	 * Returns the first constant with an equal code, e.g. "3" gives OVERTIME and "5" gives null; a
	 * null code throws NullPointerException.
	 */
	public static CarTypeEnum getVaule(String code) {
		for (CarTypeEnum carTypeEnum : CarTypeEnum.values()) {
			if (code.equals(carTypeEnum.getCode())) {
				return carTypeEnum;
			}
		}
		return null;
	}

}
