/*
 * Translates a railway invoice's seat grade, as sent by the invoice cloud, into the grade name
 * used internally. A static map is built once at class load. It maps variant names, such as those
 * with air-conditioning prefixes, onto a base grade, and maps base grades onto themselves. The
 * single lookup method returns the mapped grade, or the input unchanged when no entry exists, so
 * callers get back a usable string for any non-null grade, known or not.
 */
package kd.fi.er.business.invoicecloud.v2;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 铁路发票,座次等级映射表. 从发票云转换成国际化集团内部
 */
public class TrainSeatGradeMap {
    /**
     * Keys and values are both strings returned by ResManager.loadKDString for the listed resource
     * keys, so they stay fixed to what it returned when the class loaded. Self-mappings such as 软卧
     * to 软卧 let already-normal values pass through explicitly. Putting a key that is already
     * present just overwrites it with the same value. Several keys share one target: 新空调硬座, 硬卧代硬座
     * and 新空调硬座快速 all become 硬座.
     */
    private static final Map<String, String> map = new HashMap<>(24);

    static {
        //一等座
        map.put(ResManager.loadKDString("新空调一等座", "TrainSeatGradeMap_0", "fi-er-business"),
                ResManager.loadKDString("一等座", "TrainSeatGradeMap_1", "fi-er-business"));
        //二等座
        map.put(ResManager.loadKDString("新空调二等座", "TrainSeatGradeMap_2", "fi-er-business"),
                ResManager.loadKDString("二等座", "TrainSeatGradeMap_3", "fi-er-business"));

        //发票通推送的值.
        //一等座
        map.put(ResManager.loadKDString("一等座", "TrainSeatGradeMap_1", "fi-er-business"),
                ResManager.loadKDString("一等座", "TrainSeatGradeMap_1", "fi-er-business"));
        //二等座
        map.put(ResManager.loadKDString("二等座", "TrainSeatGradeMap_3", "fi-er-business"),
                ResManager.loadKDString("二等座", "TrainSeatGradeMap_3", "fi-er-business"));
        //二等卧
        map.put(ResManager.loadKDString("二等卧", "TrainSeatGradeMap_4", "fi-er-business"),
                ResManager.loadKDString("硬卧", "TrainSeatGradeMap_5", "fi-er-business"));
        //新空调硬座
        map.put(ResManager.loadKDString("新空调硬座", "TrainSeatGradeMap_6", "fi-er-business"),
                ResManager.loadKDString("硬座", "TrainSeatGradeMap_7", "fi-er-business"));
        //商务座特等座
        map.put(ResManager.loadKDString("商务座特等座", "TrainSeatGradeMap_8", "fi-er-business"),
                ResManager.loadKDString("商务座", "TrainSeatGradeMap_9", "fi-er-business"));
        //高级软卧
        map.put(ResManager.loadKDString("高级软卧", "TrainSeatGradeMap_10", "fi-er-business"),
                ResManager.loadKDString("高级软卧", "TrainSeatGradeMap_10", "fi-er-business"));
        //软卧
        map.put(ResManager.loadKDString("软卧", "TrainSeatGradeMap_11", "fi-er-business"),
                ResManager.loadKDString("软卧", "TrainSeatGradeMap_11", "fi-er-business"));
        //硬卧
        map.put(ResManager.loadKDString("硬卧", "TrainSeatGradeMap_5", "fi-er-business"),
                ResManager.loadKDString("硬卧", "TrainSeatGradeMap_5", "fi-er-business"));
        //硬座
        map.put(ResManager.loadKDString("硬座", "TrainSeatGradeMap_7", "fi-er-business"),
                ResManager.loadKDString("硬座", "TrainSeatGradeMap_7", "fi-er-business"));
        //无座
        map.put(ResManager.loadKDString("无座", "TrainSeatGradeMap_12", "fi-er-business"),
                ResManager.loadKDString("无座", "TrainSeatGradeMap_12", "fi-er-business"));

        //动卧
        map.put(ResManager.loadKDString("动卧", "TrainSeatGradeMap_13", "fi-er-business"),
                ResManager.loadKDString("动卧", "TrainSeatGradeMap_13", "fi-er-business"));
        //新空调软座
        map.put(ResManager.loadKDString("新空调软座", "TrainSeatGradeMap_14", "fi-er-business"),
                ResManager.loadKDString("软座", "TrainSeatGradeMap_15", "fi-er-business"));
        //新空调硬卧
        map.put(ResManager.loadKDString("新空调硬卧", "TrainSeatGradeMap_16", "fi-er-business"),
                ResManager.loadKDString("硬卧", "TrainSeatGradeMap_5", "fi-er-business"));
        //新空调硬卧
        map.put(ResManager.loadKDString("新空调硬卧", "TrainSeatGradeMap_16", "fi-er-business"),
                ResManager.loadKDString("硬卧", "TrainSeatGradeMap_5", "fi-er-business"));
        //新空调软卧
        map.put(ResManager.loadKDString("新空调软卧", "TrainSeatGradeMap_17", "fi-er-business"),
                ResManager.loadKDString("软卧", "TrainSeatGradeMap_11", "fi-er-business"));
        //软座
        map.put(ResManager.loadKDString("软座", "TrainSeatGradeMap_15", "fi-er-business"),
                ResManager.loadKDString("软座", "TrainSeatGradeMap_15", "fi-er-business"));

        //商务座
        map.put(ResManager.loadKDString("商务座", "TrainSeatGradeMap_9", "fi-er-business"),
                ResManager.loadKDString("商务座", "TrainSeatGradeMap_9", "fi-er-business"));
        //新空软卧
        map.put(ResManager.loadKDString("新空软卧", "TrainSeatGradeMap_18", "fi-er-business"),
                ResManager.loadKDString("软卧", "TrainSeatGradeMap_11", "fi-er-business"));
        //空调软座
        map.put(ResManager.loadKDString("空调软座", "TrainSeatGradeMap_19", "fi-er-business"),
                ResManager.loadKDString("软座", "TrainSeatGradeMap_15", "fi-er-business"));
        //特等座
        map.put(ResManager.loadKDString("特等座", "TrainSeatGradeMap_20", "fi-er-business"),
                ResManager.loadKDString("特等座", "TrainSeatGradeMap_20", "fi-er-business"));
        //硬卧代硬座
        map.put(ResManager.loadKDString("硬卧代硬座", "TrainSeatGradeMap_21", "fi-er-business"),
                ResManager.loadKDString("硬座", "TrainSeatGradeMap_7", "fi-er-business"));
        //新空调硬座快速
        map.put(ResManager.loadKDString("新空调硬座快速", "TrainSeatGradeMap_22", "fi-er-business"),
                ResManager.loadKDString("硬座", "TrainSeatGradeMap_7", "fi-er-business"));

    }

    /**
     * 根据发票云座次等级,获取目标座次等级.
     * 
     * @param invoiceCloudSeatGrade 发票云座次等级.
     * @return 国际集团内座次等级,如果国际集团不存在匹配的座次等级,返回发票云的值.
     */
    public static String getTargetSeatGrade(String invoiceCloudSeatGrade) {
        // Matching is exact string equality with no trimming. So 新空调软卧 returns 软卧, while an
        // unlisted grade or one with extra spaces comes back exactly as given. HashMap accepts a
        // null key, so null input returns null.
        return map.getOrDefault(invoiceCloudSeatGrade, invoiceCloudSeatGrade);
    }
}
