/*
 * Lists the two write-off modes, original-currency and base-currency. Each has a stored code ("1"
 * or "2") and a localized description loaded through ResManager when the enum class initializes.
 */
package kd.fi.er.business.daily.reimburse;

import kd.bos.dataentity.resource.ResManager;

/**
 * 冲销方式
 */
public enum WriteOffTypeEnum {
    /**
     * The descriptions are resolved once, at enum initialization, by the private static helpers
     * below; a later change of locale does not refresh them.
     */
    ORGI_WO("1",getOrgiWo()),
    CURR_WO("2",getCurrWo());

    private String value;
    private String desc;

    WriteOffTypeEnum(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    private static String getOrgiWo(){
        return ResManager.loadKDString("原币冲销","WriteOffTypeEnum_0","fi-er-business");
    }

    private static String getCurrWo(){
        return  ResManager.loadKDString("本位币冲销","WriteOffTypeEnum_1","fi-er-business");
    }

    public String getValue() {
        return value;
    }

    /**
     * Enum constants are shared across the JVM, so calling this setter or setDesc changes the
     * value seen by every user of the constant.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
