// Stand-in for the platform's SaveServiceHelper: saves data entities into the stand-in's in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject o : dataEntities) {
            MemoryStore.get().save(o);
        }
        return dataEntities;
    }

    /** Saves data entities of the given type; each must be a DynamicObject. */
    public static Object[] save(IDataEntityType type, Object[] dataEntities) {
        DynamicObject[] objs = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            objs[i] = (DynamicObject) dataEntities[i];
        }
        return save(objs);
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        save(new DynamicObject[]{dataEntity});
    }
}
