// Stand-in for the platform's DynamicObjectType: an entity's name, parent and properties. A property is added the
// first time a value is set under its name, its kind taken from the value (no metadata is read).
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private String name;
    private IDataEntityType parent;
    private LocaleString displayName;
    private String alias;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtendName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public LocaleString getDisplayName() {
        return displayName != null ? displayName : new LocaleString(name);
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias != null ? alias : "t_" + name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public DynamicProperty getProperty(String name) {
        IDataEntityProperty p = properties.get(name);
        return p instanceof DynamicProperty ? (DynamicProperty) p : null;
    }

    /**
     * Always "id" in this stub, so a key by any other name is never found here; the platform takes
     * the primary key's name from the entity's metadata.
     */
    public String getPrimaryKeyName() {
        return "id";
    }

    @Override
    public kd.bos.dataentity.metadata.ISimpleProperty getPrimaryKey() {
        IDataEntityProperty pk = properties.get(getPrimaryKeyName());
        if (pk instanceof kd.bos.dataentity.metadata.ISimpleProperty) {
            return (kd.bos.dataentity.metadata.ISimpleProperty) pk;
        }
        Class<?> type = pk != null && pk.getPropertyType() != Object.class ? pk.getPropertyType() : Long.class;
        DynamicSimpleProperty simple = new DynamicSimpleProperty(getPrimaryKeyName(), type, type == Long.class ? 0L : null);
        addProperty(simple);
        return simple;
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    public synchronized void addProperty(IDataEntityProperty property) {
        IDataEntityProperty old = properties.get(property.getName());
        if (old != null) {
            properties.remove(old);
        }
        if (property instanceof DynamicProperty) {
            ((DynamicProperty) property).setParent(this);
        }
        properties.add(property);
    }

    public DynamicSimpleProperty registerSimpleProperty(DynamicSimpleProperty property) {
        addProperty(property);
        return property;
    }

    /**
     * Adds the property for a value set under this name, unless one of a known kind is there already (one declared by
     * the entity's metadata, or made from an earlier value that was not null).
     */
    public synchronized IDataEntityProperty registerProperty(String name, Object value) {
        IDataEntityProperty old = properties.get(name);
        if (old != null && (value == null || old.getPropertyType() != Object.class
                || old.getClass() != DynamicSimpleProperty.class)) {
            return old;
        }
        IDataEntityProperty prop = newProperty(name, value);
        addProperty(prop);
        return prop;
    }

    /** The item type of the entry of this name, created with the entry if it is not there yet. */
    public DynamicObjectType getOrCreateEntryType(String name) {
        IDataEntityProperty prop = properties.get(name);
        if (prop instanceof DynamicCollectionProperty) {
            return ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType();
        }
        DynamicObjectType entryType = newEntryType(name);
        entryType.setParent(this);
        return entryType;
    }

    protected DynamicObjectType newEntryType(String name) {
        return new DynamicObjectType(name);
    }

    protected IDataEntityProperty newProperty(String name, Object value) {
        if (value instanceof DynamicObjectCollection) {
            return new DynamicCollectionProperty(name, ((DynamicObjectCollection) value).getDynamicObjectType());
        }
        if (value instanceof DynamicObject) {
            return new DynamicComplexProperty(name, ((DynamicObject) value).getDynamicObjectType());
        }
        return new DynamicSimpleProperty(name, value == null ? Object.class : value.getClass(), defaultValueOf(value));
    }

    protected static Object defaultValueOf(Object value) {
        if (value instanceof BigDecimal) {
            return BigDecimal.ZERO;
        }
        if (value instanceof Boolean) {
            return Boolean.FALSE;
        }
        if (value instanceof Long) {
            return 0L;
        }
        if (value instanceof Integer) {
            return 0;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    /** A new object of the type; its properties start at their defaults either way here. */
    public Object createInstance(boolean setDefaultValue) {
        return createInstance();
    }
}
