/*
 * Lists travel vehicle types, each holding a code string from "1" to "6" that getValue() returns.
 */
package kd.fi.er.common.type;

/**
 * 交通工具相关枚举
 */
public enum RVehicleEnum {
    /**
     * 机票
     */
    AIR("1"),
    /**
     * 火车
     */
    TRAIN("2"),
    /**
     * 汽车
     */
    CAR("3"),
    /**
     * 轮船
     */
    SHIP("4"),
    /**
     * 其他
     */
    OTHER("5"),
    /**
     * 多重
     */
    MULTI("6");
    ;

    private String value;

    RVehicleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
