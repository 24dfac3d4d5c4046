// Stand-in for the platform's AfterGetSourceDataEventArgs: the rows of a convert's source bills read.
package kd.bos.entity.botp.plugin.args;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AfterGetSourceDataEventArgs {

    private final List<DynamicObject> sourceRows;

    public AfterGetSourceDataEventArgs(List<DynamicObject> sourceRows) {
        this.sourceRows = sourceRows;
    }

    public List<DynamicObject> getSourceRows() {
        return sourceRows;
    }

    /** The source fields read, by key, as properties of the source rows. */
    private Map<String, DynamicProperty> fldProperties = new HashMap<>();

    public AfterGetSourceDataEventArgs(List<DynamicObject> sourceRows, Map<String, DynamicProperty> fldProperties) {
        this(sourceRows);
        this.fldProperties = fldProperties;
    }

    public Map<String, DynamicProperty> getFldProperties() {
        return fldProperties;
    }
}
