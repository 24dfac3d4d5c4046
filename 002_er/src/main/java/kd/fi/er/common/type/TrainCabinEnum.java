/*
 * Lists train seat and berth classes, each pairing a "train-" code (name) with a display label
 * (value) fetched through ResManager when the constant is created. Callers read the code with
 * getName() and the label with getValue().
 */
package kd.fi.er.common.type;

import kd.bos.dataentity.resource.ResManager;

public enum TrainCabinEnum {
    /**
     * 商务座
     */
    BUSINESSSEAT("train-11",getBUSINESSSEAT()),
    /**
     * 特等座
     */
    SPECIAL_SEAT("train-00",getSpecialSeat()),
    /**
     * 一等座
     */
    FIRSTSEAT("train-12",getFIRSTSEAT()),
    /**
     * 二等座
     */
    SECONDSEAT("train-13",getSECONDSEAT()),
    /**
     * 动卧
     */
    RECLINING("train-14",getRECLINING()),
    /**
     * 高级软卧
     */
    HIGH_RECLINING("train-15",getHIGH_RECLINING()),
    /**
     * 软卧
     */
    SOFT_RECLINING("train-16",getSOFT_RECLINING()),
    /**
     * 硬卧
     */
    HARD_RECLINING("train-17",getHARD_RECLINING()),
    /**
     * 软座
     */
    SOFT_SEAT("train-18",getSOFT_SEAT()),
    /**
     * 硬座
     */
    HARD_SEAT("train-19",getHARD_SEAT()),
    /**
     * 无座
     */
    NO_SEAT("train-20",getNO_SEAT());

    /**
     * Holds a code such as "train-11". Codes do not follow declaration order: SPECIAL_SEAT is
     * declared second but uses "train-00", so ordinal() order and code order differ.
     */
    private String name;
    private String value;

    /**
     * Resource keys TrainCabinEnum_0 to TrainCabinEnum_9 follow the code order train-11 to
     * train-20.
     */
    private static String getBUSINESSSEAT() {
        return ResManager.loadKDString("商务座","TrainCabinEnum_0","fi-er-common");
    }
    private static String getFIRSTSEAT() {
        return ResManager.loadKDString("一等座","TrainCabinEnum_1","fi-er-common");
    }
    private static String getSECONDSEAT() {
        return ResManager.loadKDString("二等座","TrainCabinEnum_2","fi-er-common");
    }
    private static String getRECLINING() {
        return ResManager.loadKDString("动卧","TrainCabinEnum_3","fi-er-common");
    }
    private static String getHIGH_RECLINING() {
        return ResManager.loadKDString("高级软卧","TrainCabinEnum_4","fi-er-common");
    }
    private static String getSOFT_RECLINING() {
        return ResManager.loadKDString("软卧","TrainCabinEnum_5","fi-er-common");
    }
    private static String getHARD_RECLINING() {
        return ResManager.loadKDString("硬卧","TrainCabinEnum_6","fi-er-common");
    }
    private static String getSOFT_SEAT() {
        return ResManager.loadKDString("软座","TrainCabinEnum_7","fi-er-common");
    }
    private static String getHARD_SEAT() {
        return ResManager.loadKDString("硬座","TrainCabinEnum_8","fi-er-common");
    }
    private static String getNO_SEAT() {
        return ResManager.loadKDString("无座","TrainCabinEnum_9","fi-er-common");
    }

    /**
     * Its resource key TrainCabinEnum_10 comes after NO_SEAT's TrainCabinEnum_9 even though
     * SPECIAL_SEAT is declared second, so keys follow the helper order, not the constant order.
     */
    private static String getSpecialSeat() {
        return ResManager.loadKDString("特等座","TrainCabinEnum_10","fi-er-common");
    }

    /**
     * The parameters are (code, label), so name holds the code and value holds the label.
     */
    TrainCabinEnum(String name, String value) {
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
