// Stand-in for the platform's CurrencyProp: a field referring to a currency (bd_currency).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class CurrencyProp extends BasedataProp {

    public CurrencyProp() {
    }

    public CurrencyProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }
}
