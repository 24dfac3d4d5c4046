// Stand-in for the platform's BusinessDataServiceHelper: loads, saves and deletes data entities in the stand-in's one
// in-memory store (MemoryStore); the ...FromCache variants read the same store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Every call goes to the one MemoryStore. Each selectProperties argument is ignored, so loaded
 * entities carry all their properties, where the platform loads only the properties named. The
 * ...FromCache lookups by primary key return a LinkedHashMap in the store's order.
 */
public class BusinessDataServiceHelper {

    private static MemoryStore store() {
        return MemoryStore.get();
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return store().newDynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return store().load(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return load(entityName, selectProperties, filters, orderBy, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
                                       int top) {
        List<DynamicObject> all = store().load(entityName, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            DynamicObjectCollectionSorter.sort(all, orderBy);
        }
        if (top > 0 && all.size() > top) {
            all = all.subList(0, top);
        }
        return all.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return store().loadByPks(type.getName(), pks).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<DynamicObject> found = store().loadByPks(entityName, new Object[]{pk});
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return loadSingle(pk, type.getName());
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = store().load(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        return loadSingle(pk, type.getName());
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        return byPk(store().loadByPks(entityName, pks));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        return loadFromCache(pks, type.getName());
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return byPk(store().load(entityName, filters));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
                                                          QFilter[] filters) {
        return loadFromCache(entityName, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
                                                          QFilter[] filters, String orderBy) {
        return byPk(Arrays.asList(load(entityName, selectProperties, filters, orderBy)));
    }

    private static Map<Object, DynamicObject> byPk(List<DynamicObject> objs) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject o : objs) {
            map.put(o.getPkValue(), o);
        }
        return map;
    }

    public static Object[] save(IDataEntityType type, Object[] dataEntities) {
        for (Object o : dataEntities) {
            store().save((DynamicObject) o);
        }
        return dataEntities;
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        store().delete(type.getName(), Arrays.asList(pks));
    }

    public static DynamicObject[] load(Object[] pks, IDataEntityType type) {
        return store().loadByPks(type.getName(), pks).toArray(new DynamicObject[0]);
    }
}
