/*
 * Lists ship cabin and seat classes, each pairing a code from "ship-21" to "ship-27" with a
 * display label. The label helpers run while the constants are created, so each label is fetched
 * once through ResManager. getValue() returns the label and getName() returns the code.
 */
package kd.fi.er.common.type;

import kd.bos.dataentity.resource.ResManager;

public enum ShipCabinEnum {
    /**
     * 特等舱
     */
    DELUXECLASS ("ship-21",getDeluxeclass()),
    /**
     * 一等舱
     */
    FIRSTCLASS ("ship-22",getFirstclass ()),
    /**
     * 二等舱
     */
    SECONDLASS ("ship-23",getSecondlass ()),
    /**
     * 三等舱
     */
    THIRDCLASS ("ship-24",getThirdclass ()),
    /**
     * 四等舱
     */
    FOURTHCLASS ("ship-25",getFourthclass ()),
    /**
     * 五等舱
     */
    FIFTHCLASS ("ship-26",getFifthclass ()),
    /**
     * 坐席
     */
    SEAT ("ship-27",getSeat ());

    /**
     * Holds the ship- code, not the label; the label is in value.
     */
    private String name;
    private String value;

    /**
     * Resource keys run from ShipCabinEnum_1 to ShipCabinEnum_7 in the same order as codes ship-21
     * to ship-27, so adding a cabin needs both a new code and a new resource key.
     */
    private static String getDeluxeclass() {
        return ResManager.loadKDString("特等舱","ShipCabinEnum_1","fi-er-common");
    }

    private static String getFirstclass() {
        return ResManager.loadKDString("一等舱","ShipCabinEnum_2","fi-er-common");
    }

    private static String getSecondlass() {
        return ResManager.loadKDString("二等舱","ShipCabinEnum_3","fi-er-common");
    }
    private static String getThirdclass() {
        return ResManager.loadKDString("三等舱","ShipCabinEnum_4","fi-er-common");
    }
    private static String getFourthclass() {
        return ResManager.loadKDString("四等舱","ShipCabinEnum_5","fi-er-common");
    }
    private static String getFifthclass() {
        return ResManager.loadKDString("五等舱","ShipCabinEnum_6","fi-er-common");
    }
    private static String getSeat() {
        return ResManager.loadKDString("坐席","ShipCabinEnum_7","fi-er-common");
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    ShipCabinEnum(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
