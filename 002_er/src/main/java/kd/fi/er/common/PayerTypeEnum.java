/*
 * Enumerates five payer kinds, each pairing a display name loaded through ResManager with a fixed
 * type code; getValue turns a stored code back into its constant.
 */
package kd.fi.er.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * 付款人类型
 */
public enum PayerTypeEnum {
    /**
     * 供应商
     */
    SUPPLIER(getSUPPLIER(),"bd_supplier"),
    /**
     * 客户
     */
    CUSTOMER(getCUSTOMER(),"bd_customer"),
    /**
     * 内部公司
     */
    CASORG(getCASORG(),"bos_org"),
    /**
     * 个人
     */
    PAYER(getPAYER(),"er_payeer"),
    /**
     * 其他
     */
    OTHER(getOTHER(),"other");

    private String typeName;
    private String type;
    /**
     * Each helper runs once while the constants initialize, so the loaded name is captured in
     * typeName at class load and not reloaded later.
     */
    private static String getSUPPLIER() {
        return ResManager.loadKDString("供应商", "PayerTypeEnum_0", "fi-er-common");
    }
    private static String getCUSTOMER() {
        return ResManager.loadKDString("客户", "PayerTypeEnum_1", "fi-er-common");
    }
    private static String getCASORG() {
        return ResManager.loadKDString("内部公司", "PayerTypeEnum_2", "fi-er-common");
    }
    private static String getPAYER() {
        return ResManager.loadKDString("个人", "PayerTypeEnum_3", "fi-er-common");
    }
    private static String getOTHER() {
        return ResManager.loadKDString("其他", "PayerTypeEnum_4", "fi-er-common");
    }

    private PayerTypeEnum(String name,String type){
        this.typeName = name;
        this.type = type;
    }

    /**
     * Scans the constants in declaration order and compares type with equals, which is
     * case-sensitive: getValue("bos_org") returns CASORG, while an unknown, differently cased or
     * null key returns null.
     */
    public static PayerTypeEnum getValue(String key) {
        for (PayerTypeEnum payerType : PayerTypeEnum.values()) {
            if (payerType.type.equals(key)) {
                return payerType;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }
}
