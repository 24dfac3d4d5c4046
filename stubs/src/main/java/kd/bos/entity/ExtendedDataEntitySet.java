// Stand-in for the platform's ExtendedDataEntitySet: the data entities of a convert (bills and their entry rows), by
// entity key.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ExtendedDataEntitySet {

    private final String entityNumber;
    private final List<ExtendedDataEntity> bills = new ArrayList<>();

    /** The bills under their entity number, and every entry row (at any depth) under its entry's key. */
    public ExtendedDataEntitySet(String entityNumber, DynamicObject[] bills) {
        this.entityNumber = entityNumber;
        for (int i = 0; i < bills.length; i++) {
            this.bills.add(new ExtendedDataEntity(bills[i], i, 0));
        }
    }

    /** The entry rows of the key as the bills hold them now (rows mapped or added since are found too). */
    private void addEntries(DynamicObject row, int billIndex, String entityKey, List<ExtendedDataEntity> found) {
        for (Map.Entry<String, Object> value : row.values().entrySet()) {
            if (value.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection entries = (DynamicObjectCollection) value.getValue();
                for (int r = 0; r < entries.size(); r++) {
                    if (value.getKey().equals(entityKey)) {
                        found.add(new ExtendedDataEntity(entries.get(r), billIndex, r));
                    }
                    addEntries(entries.get(r), billIndex, entityKey, found);
                }
            }
        }
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        if (entityKey.equals(entityNumber)) {
            return bills.toArray(new ExtendedDataEntity[0]);
        }
        List<ExtendedDataEntity> found = new ArrayList<>();
        for (ExtendedDataEntity bill : bills) {
            addEntries(bill.getDataEntity(), bill.getDataEntityIndex(), entityKey, found);
        }
        return found.toArray(new ExtendedDataEntity[0]);
    }
}
