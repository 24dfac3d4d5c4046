// Part of the platform stand-in (no platform class of this name): the values of a dotted property path on a
// DynamicObject, through references (read again from the store where the reference lacks the property) and entries
// (every row, or the row bound to that entry).
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.MemoryStore;

public final class PathValues {

    private PathValues() {
    }

    /**
     * @param bindings entry path (e.g. "entryentity") to the row taken for it, or null to take every row
     */
    public static List<Object> values(DynamicObject obj, String path, Map<String, DynamicObject> bindings) {
        List<Object> out = new ArrayList<>();
        collect(obj, path.trim().split("\\."), 0, "", bindings, out);
        return out;
    }

    public static Object first(DynamicObject obj, String path, Map<String, DynamicObject> bindings) {
        List<Object> v = values(obj, path, bindings);
        return v.isEmpty() ? null : v.get(0);
    }

    private static void collect(DynamicObject obj, String[] parts, int i, String prefix,
                                Map<String, DynamicObject> bindings, List<Object> out) {
        if (obj == null) {
            out.add(null);
            return;
        }
        String name = parts[i];
        String path = prefix.isEmpty() ? name : prefix + "." + name;
        Object v = read(obj, name);
        if (v instanceof DynamicObjectCollection) {
            if (i == parts.length - 1) {
                out.add(v);
                return;
            }
            DynamicObject bound = bindings == null ? null : bindings.get(path);
            List<DynamicObject> rows = bound != null ? Collections.singletonList(bound) : (List<DynamicObject>) v;
            for (DynamicObject row : rows) {
                collect(row, parts, i + 1, path, bindings, out);
            }
            return;
        }
        if (v == null && obj.getDataEntityType().getProperty(name) instanceof BasedataProp
                && (i == parts.length - 1 || "id".equals(parts[i + 1]) && i + 1 == parts.length - 1)) {
            // an empty base data field is stored as the id 0
            out.add(0L);
            return;
        }
        if (i == parts.length - 1) {
            out.add(v);
            return;
        }
        if (v instanceof DynamicObject) {
            collect((DynamicObject) v, parts, i + 1, path, bindings, out);
        } else if ("id".equals(parts[i + 1]) && i + 1 == parts.length - 1) {
            out.add(v);
        } else {
            out.add(null);
        }
    }

    private static Object read(DynamicObject obj, String name) {
        if (!obj.values().containsKey(name) && obj.getPkValue() != null) {
            DynamicObject stored = MemoryStore.get().find(obj.getDataEntityType().getName(), obj.getPkValue());
            if (stored != null && stored != obj && stored.values().containsKey(name)) {
                return stored.get(name);
            }
        }
        return obj.get(name);
    }
}
