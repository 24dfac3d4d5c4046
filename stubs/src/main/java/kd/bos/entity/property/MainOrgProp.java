// Stand-in for the platform's MainOrgProp: the main organisation field of a bill.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainOrgProp extends BasedataProp {

    public MainOrgProp() {
    }

    public MainOrgProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }
}
