/*
 * Lists the aircraft cabin classes, each pairing a code such as "air-10", held in name, with a
 * display label loaded through ResManager and held in value.
 */
package kd.fi.er.common.type;

import kd.bos.dataentity.resource.ResManager;

public enum AircraftCabinEnum {
    /**
     * 头等舱
     */
    FIRSTCLASS("air-10",getA()),
    /**
     * 商务舱
     */
    BUSINESSCLASS ("air-20",getB()),
    /**
     * 经济舱
     */
    ECONOMYCLASS ("air-30",getC());

    private String name;
    private String value;

    /**
     * These helpers are called from the constant declarations, so each label is fetched once when
     * the enum class is initialized and then stays fixed for that constant.
     */
    private static String getA() {
        return ResManager.loadKDString("头等舱","AircraftCabinEnum_0","fi-er-common");
    }

    private static String getB() {
        return ResManager.loadKDString("商务舱","AircraftCabinEnum_1","fi-er-common");
    }

    private static String getC() {
        return ResManager.loadKDString("经济舱","AircraftCabinEnum_2","fi-er-common");
    }

    AircraftCabinEnum(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}
