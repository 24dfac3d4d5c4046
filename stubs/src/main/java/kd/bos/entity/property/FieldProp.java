// Stand-in for the platform's FieldProp: a field of a form.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty {

    public FieldProp() {
        setPropertyType(Object.class);
        setDefaultValue(null);
    }

    public void setDefValue(Object defValue) {
        setDefaultValue(defValue);
    }
}
