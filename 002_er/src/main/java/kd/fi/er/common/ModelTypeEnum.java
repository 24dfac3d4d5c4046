/*
 * Lists four model kinds, each pairing a multilingual label with one of the type keys "bill",
 * "mobilebill", "form" and "mobileform"; getValue turns a key back into its constant.
 */
package kd.fi.er.common;

import kd.fi.er.common.enums.MultiLangEnumBridge;

public enum ModelTypeEnum {
	/**
	 * Uses the bridge constructor, so getName loads the label through the bridge.
	 */
	PC_BIll(new MultiLangEnumBridge("PC端单据", "ModelTypeEnum_0", "fi-er-common"), "bill"),
	MOBIL_BiLL(new MultiLangEnumBridge("移动端单据", "ModelTypeEnum_1", "fi-er-common"), "mobilebill"),
	PC_FORM(new MultiLangEnumBridge("PC端表单", "ModelTypeEnum_2", "fi-er-common"), "form"),
	MOBIL_FORM(new MultiLangEnumBridge("移动端表单", "ModelTypeEnum_3", "fi-er-common"), "mobileform");

	private String name;
	private String type;
	private MultiLangEnumBridge multiLangEnumBridge = null;

	private ModelTypeEnum(MultiLangEnumBridge multiLangEnumBridge, String type){
		this.multiLangEnumBridge = multiLangEnumBridge;
		this.type = type;
	}

	private ModelTypeEnum(String name, String type){
		this.name = name;
		this.type = type;
	}

	/**
	 * Scans values() in declaration order and returns the constant whose type equals key, or null
	 * for an unknown or null key. Any constant can serve as the receiver, e.g.
	 * PC_FORM.getValue("mobilebill") returns MOBIL_BiLL.
	 */
	public ModelTypeEnum getValue(String key){
		for(ModelTypeEnum modelTypeEnum : ModelTypeEnum.values()){
			if(modelTypeEnum.type.equals(key)){
				return modelTypeEnum;
			}
		}
		return null;
	}

	public String getType(){
		return type;
	}

	public String getName(){
		return multiLangEnumBridge != null ? multiLangEnumBridge.loadKDString() : name;
	}

}
