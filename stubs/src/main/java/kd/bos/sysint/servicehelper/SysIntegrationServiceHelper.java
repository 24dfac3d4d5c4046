// Stand-in for the platform's SysIntegrationServiceHelper: the id mapping between this system and integrated outside
// systems. A mapping is a row of the store's entity "sysint_idmapping" (system (Long), entitytype, externalid,
// internalid, internalnumber).
package kd.bos.sysint.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SysIntegrationServiceHelper {

    public static final String MAPPING_ENTITY = "sysint_idmapping";

    /**
     * The internal record mapped to the outside record: "id" (and "number" where known), or null without a mapping.
     * The outside number and name, when given, narrow the search by the mapping's externalnumber and externalname.
     */
    public static Map<String, String> getInternalData(Long systemId, String entityType, String externalId,
                                                      String externalNumber, String externalName) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("entitytype", "=", entityType));
        filters.add(new QFilter("externalid", "=", externalId));
        if (systemId != null) {
            filters.add(new QFilter("system", "=", systemId));
        }
        if (externalNumber != null) {
            filters.add(new QFilter("externalnumber", "=", externalNumber));
        }
        if (externalName != null) {
            filters.add(new QFilter("externalname", "=", externalName));
        }
        DynamicObject row = QueryServiceHelper.queryOne(MAPPING_ENTITY, "internalid,internalnumber",
            filters.toArray(new QFilter[0]));
        if (row == null || row.get("internalid") == null) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        data.put("id", row.getString("internalid"));
        if (row.get("internalnumber") != null) {
            data.put("number", row.getString("internalnumber"));
        }
        return data;
    }
}
