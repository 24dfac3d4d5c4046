// Stand-in for the platform's ItemClassProp: a field referring to a base data record whose type (entity) is chosen
// in another field of the row (the type field).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class ItemClassProp extends BasedataProp {

    /** The name of the field holding the referred entity. */
    private String typePropName;

    public ItemClassProp() {
    }

    public ItemClassProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }

    public String getTypePropName() {
        return typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }
}
