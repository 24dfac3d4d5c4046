/*
 * Records a change history for trip request bills flagged as changed. For each such bill, its
 * stored copy is loaded from cache, and each stored trip entry is matched by primary key to the
 * entry being submitted. The mapped fields are compared, and when any differ, the stored
 * (pre-change) values are copied into a new row of the bill's change-history collection. One field
 * map drives both the comparison and the copy.
 */
package kd.fi.er.business.trip.util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * 变更履历工具类，用于处理变更前后的行程数据
 */
public class TripReqChangeUtil {

    /**
     * Keys are change-history fields and values are the trip-entry fields they mirror; the
     * comparison reads the values and the copy writes old values under the keys.
     */
    private static Map<String, String> TRIPHISTORY_MAPPINGRESULT = new HashMap<>();

    static {

        TRIPHISTORY_MAPPINGRESULT.put("historystartdate", "startdate");

        TRIPHISTORY_MAPPINGRESULT.put("historyenddate", "enddate");
        TRIPHISTORY_MAPPINGRESULT.put("historyfromcity", "from");
        TRIPHISTORY_MAPPINGRESULT.put("historytocity", "to");
        TRIPHISTORY_MAPPINGRESULT.put("historyvehicle", "vehicle");
        TRIPHISTORY_MAPPINGRESULT.put("historyexpenseitem", "tripexpenseitem");
        TRIPHISTORY_MAPPINGRESULT.put("historycostdept", "entrycostdept");
        TRIPHISTORY_MAPPINGRESULT.put("historycostcompany", "entrycostcompany");

        TRIPHISTORY_MAPPINGRESULT.put("historyproject", "std_project");
        TRIPHISTORY_MAPPINGRESULT.put("historyoriamount", "triporiamount");
        TRIPHISTORY_MAPPINGRESULT.put("historyamount", "tripamount");
        TRIPHISTORY_MAPPINGRESULT.put("historyoriappamount", "triporiaccappamount");
        TRIPHISTORY_MAPPINGRESULT.put("historyappamount", "tripaccappamount");
        TRIPHISTORY_MAPPINGRESULT.put("historytripcurrency", "tripcurrency");
        TRIPHISTORY_MAPPINGRESULT.put("historytripexchangerate", "tripexchangerate");
        TRIPHISTORY_MAPPINGRESULT.put("history_ismulcurrency", "istripmulcurrency");
        TRIPHISTORY_MAPPINGRESULT.put("historytripchangetravel", "travelers");
        TRIPHISTORY_MAPPINGRESULT.put("historyentrymulwayto", "mulwayto");

    }

    /**
     * 记录变更的行程历史
     */
    public static void recordChangeTrip(DynamicObject[] dynamicObjects) {

        // Loads the stored version of every bill in one call, keyed by primary key; the entity
        // type comes from the first element, so the array must be non-empty and all bills must
        // share that type.
        Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache(Arrays.stream(dynamicObjects).map(m -> m.getPkValue()).toArray(), dynamicObjects[0].getDynamicObjectType());

        /** 当前需要提交的申请单的行程信息*/
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection tripenrtys = dynamicObject.getDynamicObjectCollection("tripentry");
            // Indexes the submitted trip entries by primary key so each stored entry can find its
            // counterpart.
            Map<Object, DynamicObject> currentTripInfo = new HashMap<>(tripenrtys.size());
            for (DynamicObject tripenrty : tripenrtys)
                currentTripInfo.put(tripenrty.getPkValue(), tripenrty);

            // Only changed bills get history; when the stored copy or its history collection is
            // missing, the method returns rather than skipping, so later bills in the array are
            // not processed either.
            if (dynamicObject.getBoolean("ischange")) {
                /** 旧行程信息*/
                if (dynamicObjectMap.get(dynamicObject.getPkValue()) == null || dynamicObjectMap.get(dynamicObject.getPkValue()).getDynamicObjectCollection("tripchangehistoryentry") == null)
                    return;
                // Old entries are read from the stored copy, but the history collection comes from
                // the submitted bill, so new history rows are added to the object the caller
                // holds.
                DynamicObjectCollection oldTripcollection = dynamicObjectMap.get(dynamicObject.getPkValue()).getDynamicObjectCollection("tripentry");
                /** 关联tripentry实体,已GroupBy*/
                Map<Object, List<DynamicObject>> map = oldTripcollection.stream().collect(Collectors.groupingBy(n -> n.getPkValue()));
                /** 当前tripchangehistoryentry实体数据集,记录所有tripchangehistoryentry*/
                DynamicObjectCollection oldTripHistoryColl = dynamicObject.getDynamicObjectCollection("tripchangehistoryentry");
                /** 筛选并添加变更行程*/
                compareAndDeleteHistoryTripWithOld(map, currentTripInfo, oldTripHistoryColl);
            }
        }
    }


    /**
     * 将变更行程记录到历史变更履历单中
     *
     * @param oldTripInfoMap     旧行程
     * @param currentTripInfo    当前提交申请单的行程
     * @param oldTripHistoryColl 历史记录单
     */
    private static void compareAndDeleteHistoryTripWithOld(Map<Object, List<DynamicObject>> oldTripInfoMap,
                                                           Map<Object, DynamicObject> currentTripInfo, DynamicObjectCollection oldTripHistoryColl) {

        Map<String, String> propetyMapping = TRIPHISTORY_MAPPINGRESULT;

        // With no submitted trip entries there is nothing to compare and the history stays
        // untouched.
        if (propetyMapping.size() == 0 || currentTripInfo.size() == 0)
            return;

        /** 最新变更行程*/
        List<DynamicObject> latestTripChangeList = new ArrayList<>(oldTripInfoMap.size());

        // The groups come from a primary-key grouping, so each list normally holds one entry; only
        // the first is used.
        for (Map.Entry<Object, List<DynamicObject>> entry : oldTripInfoMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue().size() > 0) {
                latestTripChangeList.add(entry.getValue().get(0));
            }
        }

        for (DynamicObject oldTripHistoryEntry : latestTripChangeList) {

            Object srcTripEntryPk = oldTripHistoryEntry.getPkValue();
            // Rows present only in the stored copy (removed) or only in the submission (new)
            // produce no history; just rows in both are compared.
            DynamicObject currentTrip = currentTripInfo.get(srcTripEntryPk);
            if (currentTrip == null)
                continue;

            boolean isEquals = true;
            /** 判断旧的数据与新的数据是否相同*/
            for (Map.Entry<String, String> entry : propetyMapping.entrySet()) {
                Object oldProprtyValue = oldTripHistoryEntry.get(entry.getValue());
                Object newProprtyValue = currentTrip.get(entry.getValue());

                // Two nulls count as equal and one null as a change; reference data is compared by
                // primary key, collections by compareTravels, and anything else by equals, which
                // for BigDecimal also checks scale, so 100.0 against 100.00 counts as a change.
                if (oldProprtyValue == null || newProprtyValue == null) {
                    if(oldProprtyValue==newProprtyValue)
                        isEquals= true;
                    else
                        isEquals= false;
                } else if (oldProprtyValue instanceof DynamicObject && newProprtyValue instanceof DynamicObject) {
                    isEquals = ((DynamicObject) oldProprtyValue).getPkValue().equals(((DynamicObject) newProprtyValue).getPkValue());
                } else if (oldProprtyValue instanceof Timestamp) {
                    isEquals = newProprtyValue.equals(oldProprtyValue);
                } else if (oldProprtyValue instanceof DynamicObjectCollection) {
                    isEquals = compareTravels((DynamicObjectCollection) oldProprtyValue, (DynamicObjectCollection) newProprtyValue);
                } else {
                    isEquals = oldProprtyValue.equals(newProprtyValue);
                }

                // The first differing field is enough to record the row, so the remaining fields
                // are not checked.
                if (!isEquals)
                    break;
            }

            /** 把旧的数据移入历史变更单*/
            if (!isEquals) {
                Date changeDate = new Date();
                DynamicObject newHistory = oldTripHistoryColl.addNew();
                newHistory.set("srcentryid", oldTripHistoryEntry.getPkValue());
                String srcData = SerializationUtils.toJsonString(oldTripHistoryEntry);
                // Keeps at most 100 characters plus an ellipsis: a 250-character JSON string
                // becomes its first 100 characters and "...", 103 in total, while the full text
                // goes to srcentrydata_tag.
                newHistory.set("srcentrydata", srcData.length() > 100 ? srcData.substring(0, 100) + "..." : srcData);
                newHistory.set("srcentrydata_tag", srcData);
                newHistory.set("changetime", changeDate);
                // Both the user object and its id field are set from the same current-user id.
                newHistory.set("changer", CommonServiceHelper.getUser(CommonServiceHelper.getCurrentUserID()));
                newHistory.set("changer_id", CommonServiceHelper.getCurrentUserID());
                // Copies the stored values, not the submitted ones, into each mapped history
                // field.
                for (Map.Entry<String, String> mappingEntry : TRIPHISTORY_MAPPINGRESULT.entrySet()) {
                    // Collection-valued fields are rebuilt element by element: each new history
                    // row gets the element's fbasedataid object and its primary key.
                    if (oldTripHistoryEntry.get(mappingEntry.getValue()) instanceof DynamicObjectCollection) {
                        DynamicObjectCollection histroryCollection = newHistory.getDynamicObjectCollection(mappingEntry.getKey());
                        for (DynamicObject d : oldTripHistoryEntry.getDynamicObjectCollection(mappingEntry.getValue())) {
                            DynamicObject n = histroryCollection.addNew();
                            n.set("fbasedataid", d.getDynamicObject("fbasedataid"));
                            n.set("fbasedataid_id", ErCommonUtils.getPk(d.getDynamicObject("fbasedataid")));
                        }
                    } else
                        newHistory.set(mappingEntry.getKey(), oldTripHistoryEntry.get(mappingEntry.getValue()));
                }
            }

        }

    }

    /**
     * Compares by position: different sizes mean a change, two empty collections match, and
     * otherwise each pair must both be null or share a primary key. Order matters, so travelers
     * [A, B] against [B, A] count as a change. The caller casts the new value to a collection
     * whenever the old one is one.
     */
    private static boolean compareTravels(DynamicObjectCollection oldProprtyValue, DynamicObjectCollection newProprtyValue) {
        if (oldProprtyValue.size() != newProprtyValue.size())
            return false;
        if (oldProprtyValue.size() == newProprtyValue.size() && newProprtyValue.size() == 0)
            return true;

        for (int i = 0; i < oldProprtyValue.size(); i++) {
            if (oldProprtyValue.get(i) == null || newProprtyValue.get(i) == null) {
                if (oldProprtyValue.get(i) != null || newProprtyValue.get(i) != null)
                    return false;
            } else {
                if (!oldProprtyValue.get(i).getPkValue().equals(newProprtyValue.get(i).getPkValue()))
                    return false;
            }
        }
        return true;
    }


    /**
     * Returns the same map instance the comparison uses, not a copy, so changing it changes what
     * is compared and recorded.
     */
    public static Map<String, String> getTriphistoryMappingresult() {
        return TRIPHISTORY_MAPPINGRESULT;
    }

}
