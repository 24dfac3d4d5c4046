// Stand-in for the platform's BusinessDataReader: reads business data; loadRefence fills the references of objects
// (records held only by their id) with the referred records from the store.
package kd.bos.data;


import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;

public class BusinessDataReader {

    public static void loadRefence(DynamicObject[] dataEntities, DynamicObjectType type) {
        for (IDataEntityProperty prop : type.getProperties()) {
            if (!(prop instanceof DynamicComplexProperty)) {
                continue;
            }
            DynamicObjectType refType = ((DynamicComplexProperty) prop).getComplexType();
            for (DynamicObject obj : dataEntities) {
                Object ref = obj.values().get(prop.getName());
                if (ref instanceof DynamicObject && refType != null) {
                    DynamicObject stored = MemoryStore.get().find(refType.getName(), ((DynamicObject) ref).getPkValue());
                    if (stored != null) {
                        obj.set(prop.getName(), MemoryStore.copy(stored));
                    }
                }
            }
        }
    }

    /** The stored objects of the type with these primary keys, by key. */
    public static java.util.Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        return kd.bos.servicehelper.BusinessDataServiceHelper.loadFromCache(pks, type);
    }
}
