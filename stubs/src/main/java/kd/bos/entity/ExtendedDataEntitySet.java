// Stand-in for the platform's ExtendedDataEntitySet: the data entities of a convert (bills and their entry rows), by
// entity key.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ExtendedDataEntitySet {

    private final Map<String, List<ExtendedDataEntity>> byKey = new LinkedHashMap<>();

    /** The bills under their entity number, and every entry row (at any depth) under its entry's key. */
    public ExtendedDataEntitySet(String entityNumber, DynamicObject[] bills) {
        for (int i = 0; i < bills.length; i++) {
            add(entityNumber, new ExtendedDataEntity(bills[i], i, 0));
            addEntries(bills[i], i);
        }
    }

    private void addEntries(DynamicObject row, int billIndex) {
        for (Map.Entry<String, Object> value : row.values().entrySet()) {
            if (value.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection entries = (DynamicObjectCollection) value.getValue();
                for (int r = 0; r < entries.size(); r++) {
                    add(value.getKey(), new ExtendedDataEntity(entries.get(r), billIndex, r));
                    addEntries(entries.get(r), billIndex);
                }
            }
        }
    }

    private void add(String key, ExtendedDataEntity entity) {
        byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(entity);
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        List<ExtendedDataEntity> found = byKey.get(entityKey);
        return found == null ? new ExtendedDataEntity[0] : found.toArray(new ExtendedDataEntity[0]);
    }
}
