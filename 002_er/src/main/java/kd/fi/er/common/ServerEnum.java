/*
 * Deprecated enum of two constants, each holding only a display label that ResManager loads once
 * during enum initialization; getValue returns that label and no lookup by code exists.
 */
package kd.fi.er.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * 部署服务商
 * 
 *
 */
@Deprecated
public enum ServerEnum {
	/**
	 * 中兴
	 */
	ZHONGXING(getZHONGXING()),

	/**
	 * 优行
	 */
	YOUXING(getYOUXING());

	private String value;

	private static String getZHONGXING() {
		return ResManager.loadKDString("中兴", "ServerEnum_0", "fi-er-common");
	}

	private static String getYOUXING() {
		return ResManager.loadKDString("优行", "ServerEnum_1", "fi-er-common");
	}

	private ServerEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
