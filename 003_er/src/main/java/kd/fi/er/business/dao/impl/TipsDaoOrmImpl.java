/*
 * Builds and maintains er_tips records, which hold weather tips for trip requests. createNewTips
 * fills an unsaved record with the trip fields. When a weather cache is given, it also copies the
 * cache's current temperature and its forecast rows that fall inside the trip's dates.
 * updateTripTipsByWeatherCache reuses that copy step for existing tips, pairing each with a cache
 * by city, and then saves them. deleteTips removes all tips of one trip request, and queryTips
 * fetches tips by city. The copy step reads beginDate and endDate from the tip, so those fields
 * must be set before it runs.
 */
package kd.fi.er.business.dao.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.dao.ITipsDao;

public class TipsDaoOrmImpl extends  ErDaoOrmImpl implements ITipsDao {

    /**
     * Entity name given to the base DAO constructor and used again for deletes.
     */
    public static final String entityName = "er_tips";

    public TipsDaoOrmImpl () {
        super(entityName);
    }
    public final static IDataEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
    @Override
    public DynamicObject createNewTips(Object tripReqBillId, Object applierId, String cityName, Date beginDate, Date endDate, DynamicObject weatherCache) {
        DynamicObject newTips = getEmptyDynamicObject();

        // The bill id is stored as its string form, so a null tripReqBillId throws a
        // NullPointerException here.
        newTips.set("tripReqBillId", tripReqBillId.toString());
        newTips.set("applierId", applierId);
        newTips.set("city", cityName);
        newTips.set("beginDate", beginDate);
        newTips.set("endDate", endDate);

        // Without a cache the tip keeps no current temperature and no forecast rows.
        if (weatherCache != null) {
            fillTripTipsByWeatherCache(weatherCache, newTips);
        }

        return newTips;
    }

    /**
     * Replaces the tip's entries with the cache rows whose date lies within the tip's own begin
     * and end dates.
     */
    private void fillTripTipsByWeatherCache(DynamicObject weatherCache, DynamicObject newTips) {
        newTips.set("curtemperature", weatherCache.get("curtemperature"));
        DynamicObjectCollection weatherEntries = weatherCache.getDynamicObjectCollection("entryentity");
        // Example: with begin on day 3 and end on day 5, cache rows for days 2 to 6 leave only the
        // rows for days 3, 4 and 5.
        List<DynamicObject> weatherEntryList = weatherEntries.stream().filter(v -> inRange(newTips.getDate("beginDate"), newTips.getDate("endDate"), v.getDate("date"))).collect(Collectors.toList());
        DynamicObjectCollection entries = newTips.getDynamicObjectCollection("entryentity");
        // Clearing first means a repeated update replaces the forecast rows instead of appending
        // duplicates.
        entries.clear();
        DynamicObjectType dt = entries.getDynamicObjectType();
        for (DynamicObject weatherEntry : weatherEntryList) {
            // Rows are built from the tips entry type because the cache rows belong to a different
            // entity type and cannot be added directly.
            DynamicObject entry = new DynamicObject(dt);
            entry.set("date", weatherEntry.get("date"));
            entry.set("weather", weatherEntry.get("weather"));
            entry.set("temperature", weatherEntry.get("temperature"));
            entry.set("temperatureHigh", weatherEntry.get("temperatureHigh"));
            entries.add(entry);
        }
    }

    /**
     * Both ends are inclusive, and a null end date leaves the range open-ended. Date.compareTo
     * also compares time of day, so a row stamped later than endDate on the same day is excluded.
     */
    private boolean inRange(Date beginDate, Date endDate, Date d) {
        boolean ret = d.compareTo(beginDate) >= 0;
        if (endDate != null) {
            ret = ret && d.compareTo(endDate) <= 0;
        }
        return ret;
    }

    @Override
    public int deleteTips(Object tripReqBillId) {
        // Finds the matching tips first, then deletes them by primary key.
        DynamicObject[] tips = query(new QFilter("tripReqBillId", "=", tripReqBillId));
        Object[] pks = Arrays.asList(tips).stream().map(v -> v.get("id")).collect(Collectors.toList()).toArray(new Object[]{});
        QFilter f = new QFilter("id", "in", pks);
        // Returns the count reported by DeleteServiceHelper.
        return DeleteServiceHelper.delete(entityName, new QFilter[]{f});
    }

    @Override
    public DynamicObject[] queryTips(List cityIds) {
        // The list is matched against the city field with an "in" filter.
        return query(new QFilter("city", "in", cityIds));
    }

    @Override
    public void updateTripTipsByWeatherCache(DynamicObject[] tripTips, DynamicObject[] weatherCaches) {
        List<DynamicObject> cacheLst = Arrays.asList(weatherCaches);
        int len = tripTips.length;
        for (int i = 0; i < len; i++) {
            DynamicObject tripTipObj = tripTips[i];
            // Each tip takes the first cache whose city string equals its own. Tips with no
            // matching cache are left unchanged, and a cache with a null city throws here.
            cacheLst.stream().filter(v -> v.getString("city").equals(tripTipObj.getString("city"))).findFirst().ifPresent(v -> {fillTripTipsByWeatherCache(v, tripTipObj);});
        }
        // All tips are saved in one call, including those that had no matching cache.
        SaveServiceHelper.save(tripTips);
    }
}
