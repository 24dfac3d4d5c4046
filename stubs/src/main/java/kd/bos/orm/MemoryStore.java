// Part of the platform stand-in (no platform class of this name): the one in-memory store of data entities by entity
// number, behind BusinessDataServiceHelper, QueryServiceHelper, SaveServiceHelper, DeleteServiceHelper and ORM.
// Loads hand out copies; saves give ids to new headers and entry rows and keep a copy.
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.PathValues;
import kd.bos.orm.query.QFilter;

/**
 * Keeps every entity's records in process memory, one map per entity name, keyed by the id's text;
 * numeric ids pass through BigDecimal with trailing zeros stripped, so 5 and 5.0 share a key. A
 * save gives a new id to each header or entry row whose id is null, "" or 0, from one counter that
 * starts at 100000000 and is raised to any larger numeric id saved. It fills a null or 0 seq on an
 * entry row with its place, counting from 1. The query flattens a record into one row for each
 * combination of rows of the entries its fields touch, then filters, sorts, cuts to top or folds
 * to one row for min(...).
 */
public final class MemoryStore {

    private static final MemoryStore INSTANCE = new MemoryStore();
    private static final Pattern AGGREGATE = Pattern.compile("(?i)min\\((.+)\\)");

    private final Map<String, Map<String, DynamicObject>> tables = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100_000_000L);

    public static MemoryStore get() {
        return INSTANCE;
    }

    public void clear() {
        tables.clear();
    }

    private Map<String, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, e -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static String key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return new BigDecimal(pk.toString()).stripTrailingZeros().toPlainString();
        }
        return pk == null ? null : pk.toString();
    }

    private static boolean isEmptyPk(Object pk) {
        return pk == null || "".equals(pk) || "0".equals(key(pk));
    }

    public long genLongId() {
        return ids.incrementAndGet();
    }

    public DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /** The stored object itself (not a copy), or null. */
    public DynamicObject find(String entity, Object pk) {
        Map<String, DynamicObject> t = tables.get(entity);
        String k = key(pk);
        return t == null || k == null ? null : t.get(k);
    }

    public boolean contains(String entity) {
        return tables.containsKey(entity);
    }

    /** The entities that hold records, by name. */
    public List<String> entities() {
        List<String> names = new ArrayList<>(tables.keySet());
        names.sort(null);
        return names;
    }

    /** The stored object (not a copy) of this id in the first entity (by name) that holds one; null where none does. */
    public DynamicObject findInAnyEntity(Object pk) {
        for (String entity : entities()) {
            DynamicObject found = find(entity, pk);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject obj : snapshot(entity)) {
            if (QFilter.testAll(obj, filters, (o, p) -> PathValues.values(o, p, null))) {
                out.add(copy(obj));
            }
        }
        return out;
    }

    public List<DynamicObject> loadByPks(String entity, Object[] pks) {
        List<DynamicObject> out = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = find(entity, pk);
            if (obj != null) {
                out.add(copy(obj));
            }
        }
        return out;
    }

    private List<DynamicObject> snapshot(String entity) {
        Map<String, DynamicObject> t = tables.get(entity);
        if (t == null) {
            return new ArrayList<>();
        }
        synchronized (t) {
            return new ArrayList<>(t.values());
        }
    }

    /** Gives ids to the object and its entry rows where they have none, and keeps a copy. */
    public DynamicObject save(DynamicObject obj) {
        assignIds(obj);
        table(obj.getDataEntityType().getName()).put(key(obj.getPkValue()), copy(obj));
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }

    private void assignIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (isEmptyPk(pk)) {
            obj.setPkValue(genLongId());
        } else if (pk instanceof Number) {
            ids.accumulateAndGet(((Number) pk).longValue(), Math::max);
        }
        for (Object v : new ArrayList<>(obj.values().values())) {
            if (v instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                    if (row.get("seq") == null || row.getInt("seq") == 0) {
                        row.set("seq", seq);
                    }
                    seq++;
                }
            }
        }
    }

    public int delete(String entity, Collection<?> pks) {
        Map<String, DynamicObject> t = table(entity);
        int n = 0;
        for (Object pk : pks) {
            if (t.remove(key(pk)) != null) {
                n++;
            }
        }
        return n;
    }

    /** A copy of the object and its entry rows; references stay shared. */
    public static DynamicObject copy(DynamicObject obj) {
        DynamicObject c = new DynamicObject(obj.getDynamicObjectType());
        for (Map.Entry<String, Object> e : obj.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection col = new DynamicObjectCollection(src.getDynamicObjectType(), c);
                for (DynamicObject row : src) {
                    col.add(copy(row));
                }
                v = col;
            }
            c.set(e.getKey(), v);
        }
        c.getDataEntityState().setFromDatabase(obj.getDataEntityState().getFromDatabase());
        return c;
    }

    /**
     * The platform's query: one flat row per record (per entry row where a selected field lies in an entry or is one),
     * with the selected fields under their alias; a reference or an entry gives its (row's) id.
     */
    public DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBys,
                                         int top) {
        List<String[]> fields = new ArrayList<>();
        boolean aggregate = false;
        for (String[] f : parseFields(entity, selectFields)) {
            // An aggregate item (min of a field) reads its field: {field, alias, "min"}.
            Matcher m = AGGREGATE.matcher(f[0]);
            aggregate |= m.matches();
            fields.add(m.matches() ? new String[]{m.group(1).trim(), f[1], "min"} : f);
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject obj : snapshot(entity)) {
            List<String> entries = entryPaths(obj.getDynamicObjectType(), fields);
            for (Map<String, DynamicObject> b : bindings(obj, entries, 0, new HashMap<>())) {
                if (QFilter.testAll(obj, filters, (o, p) -> PathValues.values(o, p, b))) {
                    rows.add(new Object[]{obj, b});
                }
            }
        }
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            rows.sort(orderComparator(orderBys));
        }
        DynamicObjectCollection out = new DynamicObjectCollection(rowType, null);
        if (aggregate) {
            // One row computed over all the rows found.
            DynamicObject row = new DynamicObject(rowType);
            for (String[] f : fields) {
                row.set(f[1], aggregate(f, rows));
            }
            out.add(row);
            return out;
        }
        for (Object[] r : rows) {
            if (top > 0 && out.size() >= top) {
                break;
            }
            @SuppressWarnings("unchecked")
            Map<String, DynamicObject> b = (Map<String, DynamicObject>) r[1];
            DynamicObject row = new DynamicObject(rowType);
            for (String[] f : fields) {
                Object v = PathValues.first((DynamicObject) r[0], f[0], b);
                // An entry itself selected gives the id of its row.
                row.set(f[1], flat(v instanceof DynamicObjectCollection && b.containsKey(f[0]) ? b.get(f[0]) : v));
            }
            out.add(row);
        }
        return out;
    }

    /** The value of an aggregate item (the least) over the rows, nulls left out; a plain item gives its first row's. */
    @SuppressWarnings("unchecked")
    private static Object aggregate(String[] f, List<Object[]> rows) {
        Object result = null;
        for (Object[] r : rows) {
            Object v = flat(PathValues.first((DynamicObject) r[0], f[0], (Map<String, DynamicObject>) r[1]));
            if (f.length < 3) {
                return v;
            }
            if (v != null && (result == null || QFilter.compare(v, result) < 0)) {
                result = v;
            }
        }
        return result;
    }

    private static Object flat(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    /** Each selected field as {path, alias}; "*" or an empty selection takes the header's own fields. */
    public List<String[]> parseFields(String entity, String selectFields) {
        List<String[]> out = new ArrayList<>();
        if (selectFields == null || selectFields.trim().isEmpty() || selectFields.trim().equals("*")) {
            for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
                if (!(p instanceof DynamicCollectionProperty)) {
                    out.add(new String[]{p.getName(), p.getName()});
                }
            }
            return out;
        }
        for (String part : selectFields.split(",")) {
            String f = part.trim();
            if (f.isEmpty()) {
                continue;
            }
            String[] words = f.split("\\s+");
            String path = words[0];
            String alias = words.length >= 3 && words[words.length - 2].equalsIgnoreCase("as")
                    ? words[words.length - 1] : words.length == 2 ? words[1] : path;
            out.add(new String[]{path, alias});
        }
        return out;
    }

    private static List<String> entryPaths(DynamicObjectType type, List<String[]> fields) {
        List<String> entries = new ArrayList<>();
        for (String[] f : fields) {
            String[] parts = f[0].split("\\.");
            DynamicObjectType t = type;
            String prefix = "";
            for (int i = 0; i < parts.length && t != null; i++) {
                prefix = prefix.isEmpty() ? parts[i] : prefix + "." + parts[i];
                IDataEntityProperty p = t.getProperty(parts[i]);
                if (p instanceof DynamicCollectionProperty) {
                    if (!entries.contains(prefix)) {
                        entries.add(prefix);
                    }
                    t = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
                } else if (p instanceof DynamicComplexProperty) {
                    t = ((DynamicComplexProperty) p).getComplexType();
                } else {
                    t = null;
                }
            }
        }
        entries.sort(Comparator.comparingInt(String::length));
        return entries;
    }

    /** Every way of taking one row of each entry (parents first); an empty entry binds no row. */
    private static List<Map<String, DynamicObject>> bindings(DynamicObject obj, List<String> entries, int i,
                                                             Map<String, DynamicObject> current) {
        List<Map<String, DynamicObject>> out = new ArrayList<>();
        if (i == entries.size()) {
            out.add(new HashMap<>(current));
            return out;
        }
        String path = entries.get(i);
        List<DynamicObject> rows = new ArrayList<>();
        for (Object v : PathValues.values(obj, path, current)) {
            if (v instanceof DynamicObjectCollection) {
                rows.addAll((DynamicObjectCollection) v);
            }
        }
        if (rows.isEmpty()) {
            out.addAll(bindings(obj, entries, i + 1, current));
        }
        for (DynamicObject row : rows) {
            current.put(path, row);
            out.addAll(bindings(obj, entries, i + 1, current));
            current.remove(path);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Comparator<Object[]> orderComparator(String orderBys) {
        Comparator<Object[]> cmp = null;
        for (String part : orderBys.split(",")) {
            String[] words = part.trim().split("\\s+");
            String path = words[0];
            boolean desc = words.length > 1 && words[1].equalsIgnoreCase("desc");
            Comparator<Object[]> c = (a, b) -> QFilter.compare(
                    PathValues.first((DynamicObject) a[0], path, (Map<String, DynamicObject>) a[1]),
                    PathValues.first((DynamicObject) b[0], path, (Map<String, DynamicObject>) b[1]));
            if (desc) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        return cmp;
    }
}
