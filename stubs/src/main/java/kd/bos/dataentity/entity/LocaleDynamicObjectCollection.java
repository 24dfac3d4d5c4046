// Stand-in for the platform's LocaleDynamicObjectCollection: the "multilanguagetext" rows of an object, one per language
// (localeid), each holding the object's multi-language texts in that language by field name. The stand-in keeps the texts
// in the fields themselves (ILocaleString values), so the rows are built from them when read.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {

    private static final long serialVersionUID = 1L;

    public static final String PROPERTY = "multilanguagetext";

    public LocaleDynamicObjectCollection(DynamicObjectType itemType, Object parent) {
        super(itemType, parent);
    }

    /** The language rows of the object's multi-language values. */
    public static LocaleDynamicObjectCollection of(DynamicObject owner) {
        DynamicObjectType rowType = new DynamicObjectType(PROPERTY);
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection(rowType, owner);
        Map<String, DynamicObject> byLocale = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : owner.values().entrySet()) {
            if (!(e.getValue() instanceof ILocaleString)) {
                continue;
            }
            for (Map.Entry<String, String> text : ((ILocaleString) e.getValue()).entrySet()) {
                DynamicObject row = byLocale.computeIfAbsent(text.getKey(), k -> {
                    DynamicObject r = new DynamicObject(rowType);
                    r.set("localeid", k);
                    return r;
                });
                row.set(e.getKey(), text.getValue());
            }
        }
        rows.addAll(byLocale.values());
        return rows;
    }
}
