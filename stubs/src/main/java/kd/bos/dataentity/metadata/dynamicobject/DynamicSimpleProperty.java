// Stand-in for the platform's DynamicSimpleProperty: a property holding a plain value.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty implements kd.bos.dataentity.metadata.ISimpleProperty {

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType, defaultValue);
    }
}
