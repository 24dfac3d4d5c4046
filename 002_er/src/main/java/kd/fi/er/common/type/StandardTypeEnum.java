/*
 * Names the three travel-standard categories, air, train and ship, as lowercase keys paired with
 * localized descriptions.
 */
package kd.fi.er.common.type;

import kd.bos.dataentity.resource.ResManager;

public enum StandardTypeEnum {
    /**
     * 机票
     */
    AIR("air",getAir()),
    /**
     * 火车
     */
    TRAIN("train",getTrain()),
    /**
     * 轮船
     */
    SHIP("ship",getShip());

    /**
     * These lowercase keys match the prefixes of the cabin codes in AircraftCabinEnum,
     * TrainCabinEnum and ShipCabinEnum, for example "air" and "air-10".
     */
    private String name;
    private String desc;

    private static String getAir() {
        return ResManager.loadKDString("机票","StandardTypeEnum_0","fi-er-common");
    }

    private static String getTrain() {
        return ResManager.loadKDString("火车","StandardTypeEnum_1","fi-er-common");
    }

    private static String getShip() {
        return ResManager.loadKDString("轮船","StandardTypeEnum_2","fi-er-common");
    }

    StandardTypeEnum(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

}
