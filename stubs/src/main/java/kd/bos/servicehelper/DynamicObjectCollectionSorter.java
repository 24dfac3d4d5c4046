// Part of the platform stand-in (no platform class of this name): sorts data entities by an "a desc, b" order.
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.PathValues;
import kd.bos.orm.query.QFilter;

final class DynamicObjectCollectionSorter {

    private DynamicObjectCollectionSorter() {
    }

    static void sort(List<DynamicObject> objs, String orderBy) {
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> QFilter.compare(PathValues.first(a, words[0], null),
                    PathValues.first(b, words[0], null));
            if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        objs.sort(cmp);
    }
}
