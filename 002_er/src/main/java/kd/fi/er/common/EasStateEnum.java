package kd.fi.er.common;

/**单据状态
 */
public enum EasStateEnum {
	/**
	 * Codes do not follow declaration order: H maps to 27.
	 */
	A("20"), B("25"), C("30"), D("40"), E("60"), F("65"), G("70"), H("27"), I("80");
	
    public String getValue() {
        return value;
    }

	private String value;
	
	EasStateEnum(String value){
		this.value =value;
	}
}
