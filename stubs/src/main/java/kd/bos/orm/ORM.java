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

    /** The rows from index "from" (0 the first), at most "length" of them, in the order given. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                String orderBys, int from, int length) {
        DataSet all = QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters,
                orderBys == null || orderBys.trim().isEmpty() ? null : orderBys.trim(), -1);
        java.util.List<String> names = java.util.Arrays.asList(all.getRowMeta().getFieldNames());
        java.util.List<Object[]> rows = new java.util.ArrayList<>();
        int index = 0;
        for (kd.bos.algo.Row row : all) {
            if (index >= from && rows.size() < length) {
                Object[] values = new Object[names.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = row.get(i);
                }
                rows.add(values);
            }
            index++;
        }
        all.close();
        return kd.bos.algo.H2DataSet.ofValues(names, rows);
    }

    /** The rows, distinct ones only; top -1 takes them all. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                String orderBys, int top, kd.bos.orm.query.WithDistinctable distinctable) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters,
                orderBys == null || orderBys.trim().isEmpty() ? null : orderBys, top).distinct();
    }

    public DynamicObject getById(String entityName, Object pk) {
        DynamicObject found = MemoryStore.get().find(entityName, pk);
        return found == null ? null : MemoryStore.copy(found);
    }

    public Object insert(DynamicObject obj) {
        return MemoryStore.get().save(obj).getPkValue();
    }

    /** The first record (its own fields) that meets the filters; null where none does. */
    public DynamicObject queryOne(String entityName, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, "*", filters);
    }

    /** The rows, at most top of them (-1: all). */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                String orderBys, int top) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters,
                orderBys == null || orderBys.trim().isEmpty() ? null : orderBys, top);
    }

    private static final java.util.regex.Pattern OQL = java.util.regex.Pattern.compile(
            "(?is)^\\s*select\\s+(.+?)\\s+from\\s+([\\w.]+)(?:\\s+where\\s+(.+?))?(?:\\s+order\\s+by\\s+(.+?))?\\s*;?\\s*$");

    /** An OQL query, "select fields from entity [where condition] [order by fields]", the condition's ? taking the params. */
    public DataSet queryDataSet(String algoKey, String oql, Object[] params) {
        java.util.regex.Matcher m = OQL.matcher(oql);
        if (!m.matches()) {
            throw new IllegalArgumentException("OQL not understood: " + oql);
        }
        QFilter[] filters = m.group(3) == null ? new QFilter[0]
                : new QFilter[] {QFilter.of(m.group(3), params == null ? new Object[0] : params)};
        return QueryServiceHelper.queryDataSet(algoKey, m.group(2), m.group(1), filters, m.group(4));
    }

    /** The whole records (with their entries) that meet the filters. */
    public DynamicObjectCollection query(String entityName, QFilter[] filters) {
        java.util.List<DynamicObject> rows = MemoryStore.get().load(entityName, filters);
        return new DynamicObjectCollection(getDataEntityType(entityName), null, rows);
    }
}
