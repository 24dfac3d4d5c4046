// Stand-in for the platform's BasedataProp: a field referring to one base data record.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BasedataProp extends DynamicComplexProperty {

    public BasedataProp() {
    }

    public BasedataProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }

    public String getBaseEntityId() {
        return getComplexType() == null ? null : getComplexType().getName();
    }
}
