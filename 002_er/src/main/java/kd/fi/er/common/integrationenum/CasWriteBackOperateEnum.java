/*
 * Lists the write-back operations, each with a localized display label and a fixed code string.
 * The static lookups scan the constants to map a code back to its label or to its constant.
 */
package kd.fi.er.common.integrationenum;

import kd.bos.dataentity.resource.ResManager;

/**
 * 财务云回写操作状态
 *
 */
public enum CasWriteBackOperateEnum {

	//付款处理
	PAY(getPAY(), "pay"),

	// 取消付款处理
	CANCELPAY(getCANCELPAY(), "cancelPay"),

	// 退票处理
	RENOTE(getRENOTE(), "renote"),

	// 退单处理
	REBACK(getREBACK(), "reback"),

	// 退款处理
	REFUND(getREFUND(), "refund"),

	// 付款校验
	PAYVALIDATE(getPAYVALIDATE(), "payValidate"),

	// 取消付款校验
	CANCELPAYVALIDATE(getCANCELPAYVALIDATE(), "cancelPayValidate"),

	// 取消退款
	CANCELREFUND(getCANCELREFUND(), "cancelRefund"),

	// 取消退款校验
	CANCELREFUNDVALIDATE(getCANCELREFUNDVALIDATE(), "cancelRefundValidate"),
	
	// 取消退票
	CANCELRENOTE(getCANCELRENOTE(), "cancelRenote"),

	// 取消退票校验
	CANCELRENOTEVALIDATE(getCANCELRENOTEVALIDATE(), "cancelRenoteValidate");

	/**
	 * Each label helper runs once while the constants are built. The stored name therefore keeps
	 * the text resolved at class load and does not follow later locale changes.
	 */
	private static String getPAY() {
		return ResManager.loadKDString("付款", "CasWriteBackOperateEnum_0", "fi-er-common", new Object[0]);
	}
	
	private static String getCANCELPAY() {
		return ResManager.loadKDString("取消付款", "CasWriteBackOperateEnum_1", "fi-er-common", new Object[0]);
	}
	
	private static String getRENOTE() {
		return ResManager.loadKDString("退票", "CasWriteBackOperateEnum_2", "fi-er-common", new Object[0]);
	}
	
	private static String getREBACK() {
		return ResManager.loadKDString("退单", "CasWriteBackOperateEnum_3", "fi-er-common", new Object[0]);
	}
	
	private static String getREFUND() {
		return ResManager.loadKDString("退款", "CasWriteBackOperateEnum_4", "fi-er-common", new Object[0]);
	}
	
	private static String getPAYVALIDATE() {
		return ResManager.loadKDString("付款校验", "CasWriteBackOperateEnum_5", "fi-er-common", new Object[0]);
	}
	
	private static String getCANCELPAYVALIDATE() {
		return ResManager.loadKDString("取消付款校验", "CasWriteBackOperateEnum_6", "fi-er-common", new Object[0]);
	}
	
	private static String getCANCELREFUND() {
		return ResManager.loadKDString("取消退款", "CasWriteBackOperateEnum_7", "fi-er-common", new Object[0]);
	}
	
	private static String getCANCELREFUNDVALIDATE() {
		return ResManager.loadKDString("取消退款校验", "CasWriteBackOperateEnum_8", "fi-er-common", new Object[0]);
	}
	
	private static String getCANCELRENOTE() {
		return ResManager.loadKDString("取消退票", "CasWriteBackOperateEnum_9", "fi-er-common", new Object[0]);
	}
	
	private static String getCANCELRENOTEVALIDATE() {
		return ResManager.loadKDString("取消退票校验", "CasWriteBackOperateEnum_10", "fi-er-common", new Object[0]);
	}
    /**
     * name holds the label from ResManager. value holds the code string that the lookup methods
     * compare against.
     */
    private String name ;

    private String value ;

    private CasWriteBackOperateEnum(String name , String value){
        this.name = name ;
        this.value = value ;
    }

    public String getName() {
        return this.name ;
    }

    public String getValue(){
        return this.value ;
    }

    /**
     * Scans the constants in declaration order and returns the label of the first one whose code
     * equals value exactly. Case matters: "cancelPay" finds CANCELPAY's label, while "CancelPay",
     * null or an unknown code gives null.
     */
    public static String getName(String value) {

        String name = null ;

        for (CasWriteBackOperateEnum type : CasWriteBackOperateEnum.values()) {

            if( type.getValue().equals(value)){

                // type.name reads this enum's own label field, not the constant name that
                // Enum.name() returns.
                name = type.name ;
                break ;
            }
        }

        return name;
    }
    
    /**
     * Same scan as getName(String), but returns the constant itself, or null when no code matches,
     * so callers must check before use.
     */
    public static CasWriteBackOperateEnum getWriteOperateEnumByValue(String value) {
        CasWriteBackOperateEnum writeBackOperateEnum = null;
        for(CasWriteBackOperateEnum type : CasWriteBackOperateEnum.values()){
            if ( type.getValue().equals(value)) {
                writeBackOperateEnum = type ;
                break ;
            }
        }
        return writeBackOperateEnum;
    }
}
