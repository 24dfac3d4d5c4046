// Stand-in for the platform's ORM: entity types, new objects, ids and queries over the stand-in's in-memory store.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public MainEntityType getDataEntityType(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    public DynamicObject newDynamicObject(String entityName) {
        return MemoryStore.get().newDynamicObject(entityName);
    }

    public long genLongId(String entityName) {
        return MemoryStore.get().genLongId();
    }

    public long genLongId(IDataEntityType type) {
        return MemoryStore.get().genLongId();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = MemoryStore.get().genLongId();
        }
        return ids;
    }

    public long[] genLongIds(IDataEntityType type, int count) {
        return genLongIds(type.getName(), count);
    }

    public String[] genStringIds(String entityName, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = String.valueOf(MemoryStore.get().genLongId());
        }
        return ids;
    }

    public boolean exists(String entityName, QFilter[] filters) {
        return QueryServiceHelper.exists(entityName, filters);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectFields, filters);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return QueryServiceHelper.query(entityName, selectFields, filters, orderBys);
    }

    public DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, selectFields, filters);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                String orderBys) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, orderBys);
    }

    public DynamicObject getById(String entityName, Object pk) {
        DynamicObject found = MemoryStore.get().find(entityName, pk);
        return found == null ? null : MemoryStore.copy(found);
    }

    public Object insert(DynamicObject obj) {
        return MemoryStore.get().save(obj).getPkValue();
    }
}
