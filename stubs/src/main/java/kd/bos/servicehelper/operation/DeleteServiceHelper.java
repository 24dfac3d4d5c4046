// Stand-in for the platform's DeleteServiceHelper: deletes data entities from the stand-in's in-memory store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject o : MemoryStore.get().load(entityName, filters)) {
            pks.add(o.getPkValue());
        }
        return MemoryStore.get().delete(entityName, pks);
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        MemoryStore.get().delete(type.getName(), Arrays.asList(pks));
    }
}
