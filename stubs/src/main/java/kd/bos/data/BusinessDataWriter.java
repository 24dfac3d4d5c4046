// Stand-in for the platform's BusinessDataWriter: writes business data straight to the store, without operations or
// their plug-ins.
package kd.bos.data;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class BusinessDataWriter {

    /** Deletes the entity's rows the filters select; returns how many were deleted. */
    public static int delete(String entityName, QFilter[] filters) {
        return DeleteServiceHelper.delete(entityName, filters);
    }

    /** Saves the objects (DynamicObjects of the type) straight to the store. */
    public static Object[] save(kd.bos.dataentity.metadata.IDataEntityType type, Object[] dataEntities) {
        return kd.bos.servicehelper.operation.SaveServiceHelper.save(type, dataEntities);
    }
}
