// Stand-in for the platform's QueryServiceHelper: flat queries over the stand-in's in-memory store (MemoryStore);
// queryDataSet hands the rows to the in-memory database as a DataSet.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.H2DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Every query reads the one MemoryStore. The algoKey arguments are ignored. queryDataSet computes
 * select items that hold expressions in an H2DataSet, over the plain field paths those items read.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBys, int top) {
        return MemoryStore.get().query(entityName, selectFields, filters, orderBys, top);
    }

    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields,
                                                QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !MemoryStore.get().load(entityName, filters).isEmpty();
    }

    public static boolean exists(String entityName, Object pk) {
        return MemoryStore.get().find(entityName, pk) != null;
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : query(entityName, "id", filters, orderBys, top)) {
            pks.add(row.get("id"));
        }
        return pks;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBys) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBys, int top) {
        List<String> items = selectFields == null ? new ArrayList<>() : H2DataSet.selectItems(selectFields);
        if (items.stream().anyMatch(f -> !f.trim().matches("(?i)[a-z_][\\w.]*(\\s+(as\\s+)?[a-z_][\\w.]*)?"))) {
            // Items with expressions (constants, functions, case...): the fields they read are queried, and the items
            // computed over them.
            List<String> paths = new ArrayList<>();
            for (String item : items) {
                for (String path : H2DataSet.fieldPaths(item)) {
                    if (!paths.contains(path)) {
                        paths.add(path);
                    }
                }
            }
            if (paths.isEmpty()) {
                paths.add("id");
            }
            DynamicObjectCollection rows = query(entityName, String.join(",", paths), filters, orderBys, top);
            return H2DataSet.of(paths, rows).select(items.toArray(new String[0]));
        }
        DynamicObjectCollection rows = query(entityName, selectFields, filters, orderBys, top);
        List<String> names = new ArrayList<>();
        for (String[] f : MemoryStore.get().parseFields(entityName, selectFields)) {
            names.add(f[1]);
        }
        return H2DataSet.of(names, rows);
    }
}
