/*
 * Lists the bill types covered by travel standards (air, train and accommodation subsidy) as int
 * values 0 to 2, each with a localized description.
 */
package kd.fi.er.common.type;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description: 出差标准票类型Enum
 */
public enum TripStandardBillType {
    /**
     *机票
     */
    AIR(0,getAIR()),
    /**
     * 火车票
     */
    TRAIN(1,getTRAIN ()),
    /**
     * 住宿补贴
     */
    ACCOMODATION(2,getACCOMODATION());

    /**
     * 类型对应的值
     */
    private int value;
    /**
     * Localized label, set once from the helpers below when the constant is built.
     */
    private String desc;

    private static String getAIR() {
        return ResManager.loadKDString("机票","TripStandardBillType_0","fi-er-common");
    }
    private static String getTRAIN() {
        return ResManager.loadKDString("火车","TripStandardBillType_1","fi-er-common");
    }
    private static String getACCOMODATION() {
        return ResManager.loadKDString("住宿补贴","TripStandardBillType_2","fi-er-common");
    }
    TripStandardBillType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
