// Stand-in for the platform's OrmUtils: data entity helpers.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;

public class OrmUtils {

    /**
     * A copy of the data entity with its entry rows (references stay shared). onlyDbProperty: the stand-in's
     * properties are all stored ones; clearPrimaryKeyValue: the copy and its rows get no ids, to be saved as new.
     */
    public static Object clone(Object dataEntity, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject copy = MemoryStore.copy((DynamicObject) dataEntity);
        if (clearPrimaryKeyValue) {
            clearPks(copy);
        }
        return copy;
    }

    private static void clearPks(DynamicObject obj) {
        obj.values().remove(obj.getDynamicObjectType().getPrimaryKeyName());
        obj.getDataEntityState().setFromDatabase(false);
        for (Object value : obj.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    clearPks(row);
                }
            }
        }
    }
}
