// Stand-in for the platform's CustomPrintDataEntitiesArgs: a print asking its plug-ins for the rows of a custom data
// source of its template (the bill printed, the fields the template names); a plug-in hands the rows in.
package kd.bos.entity.plugin.args;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class CustomPrintDataEntitiesArgs {

    private final Object pkId;
    private final String dataSourceName;
    private final Set<String> customFields;
    private List<DynamicObject> dataEntities = new ArrayList<>();

    public CustomPrintDataEntitiesArgs(Object pkId, String dataSourceName, Set<String> customFields) {
        this.pkId = pkId;
        this.dataSourceName = dataSourceName;
        this.customFields = customFields;
    }

    public Object getPKId() {
        return pkId;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public Set<String> getCustomFields() {
        return customFields;
    }

    public List<DynamicObject> getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(List<DynamicObject> dataEntities) {
        this.dataEntities = dataEntities;
    }

    /** The bills printed (this print's one bill); empty when none is named. */
    public List<Object> getPkIds() {
        List<Object> pkIds = new ArrayList<>();
        if (pkId != null) {
            pkIds.add(pkId);
        }
        return pkIds;
    }
}
