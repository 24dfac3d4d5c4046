/*
 * Lists the trip suppliers, each carrying a value string equal to its constant name, and maps
 * short keys to those values.
 */
package kd.fi.er.business.trip.supplier;

import java.util.HashMap;
import java.util.Map;

public enum Supplier {
	ZHONGXING("ZHONGXING"), XIECHENG("XIECHENG"), CHAILVYIHAO("CHAILVYIHAO"), DIDI("DIDI");

	private String value;

	Supplier(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Builds a new map on each call; for example "corp" gives "XIECHENG".
	 */
	public static Map<String, String> getSupplierKeyMap() {
		Map<String, String> supplierMap = new HashMap();
		supplierMap.put("bee", ZHONGXING.getValue());
		supplierMap.put("corp", XIECHENG.getValue());
		supplierMap.put("travelnoone", CHAILVYIHAO.getValue());
		supplierMap.put("didi", DIDI.getValue());
		return supplierMap;
	}
}
