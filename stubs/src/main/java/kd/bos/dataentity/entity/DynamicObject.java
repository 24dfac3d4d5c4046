// Stand-in for the platform's DynamicObject: a property bag by name over a DynamicObjectType that lists what it holds.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

public class DynamicObject extends DataEntityBase {

    private DynamicObjectType type;
    private final Map<String, Object> values = new NameMap();
    private DynamicObject parent;
    private final DataEntityState state = new DataEntityState();

    public DynamicObject() {
        this(new DynamicObjectType("dynamicobject"));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("dynamicobject") : type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        setPkValue(pk);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** Tells the object a property changed: the property is marked dirty. */
    public void OnPropertyChanged(kd.bos.dataentity.metadata.dynamicobject.DataEntityPropertyChangedEventArgs e) {
        if (e != null && e.getProperty() != null) {
            state.setDirty(e.getProperty().getName());
        }
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent instanceof DynamicObject ? (DynamicObject) parent : null;
    }

    public Object getPkValue() {
        return values.get(type.getPrimaryKeyName());
    }

    public void setPkValue(Object pk) {
        set(type.getPrimaryKeyName(), pk);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    /** The names of the values this object holds, in the order they were set. */
    public Map<String, Object> values() {
        return values;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.toLowerCase().endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
        }
        if (LocaleDynamicObjectCollection.PROPERTY.equals(name)) {
            return LocaleDynamicObjectCollection.of(this);
        }
        int dot = name.indexOf('.');
        if (dot > 0 && values.get(name.substring(0, dot)) instanceof DynamicObject) {
            // A dotted path ("org.number") reads through the referred data entity.
            return ((DynamicObject) values.get(name.substring(0, dot))).get(name.substring(dot + 1));
        }
        IDataEntityProperty prop = type.getProperty(name);
        if (prop instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty) {
            return getDynamicObjectCollection(name);
        }
        return prop == null ? null : prop.getDefaultValue();
    }

    public Object get(IDataEntityProperty prop) {
        return get(prop.getName());
    }

    public Object get(int index) {
        IDataEntityProperty prop = type.getProperties().get(index);
        return get(prop.getName());
    }

    public void set(String name, Object value) {
        if (name.toLowerCase().endsWith("_id")
                && type.getProperty(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
            // "field_id" of a base data field refers the field to the record of that id (and holds the id).
            ((BasedataProp) type.getProperty(name.substring(0, name.length() - 3))).getRefIdProp().setValue(this, value);
            values.put(name, value);
            return;
        }
        if (type.getProperty(name) instanceof BasedataProp) {
            // the field's id is read from the record from now on
            values.remove(name + "_id");
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection col = (DynamicObjectCollection) value;
            col.setParent(this);
        }
        values.put(name, value);
        type.registerProperty(name, value);
    }

    public void set(IDataEntityProperty prop, Object value) {
        set(prop.getName(), value);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v == null ? null : v.toString();
    }

    public String getString(IDataEntityProperty prop) {
        return getString(prop.getName());
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }

    public BigDecimal getBigDecimal(IDataEntityProperty prop) {
        return getBigDecimal(prop.getName());
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return new BigDecimal(v.toString()).longValue();
    }

    public long getLong(IDataEntityProperty prop) {
        return getLong(prop.getName());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public int getInt(IDataEntityProperty prop) {
        return getInt(prop.getName());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v == null) {
            return false;
        }
        String s = v.toString();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public boolean getBoolean(IDataEntityProperty prop) {
        return getBoolean(prop.getName());
    }

    public Date getDate(String name) {
        Object v = get(name);
        return v instanceof Date ? (Date) v : null;
    }

    public Date getDate(IDataEntityProperty prop) {
        return getDate(prop.getName());
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObject getDynamicObject(IDataEntityProperty prop) {
        return getDynamicObject(prop.getName());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection col = new DynamicObjectCollection(type.getOrCreateEntryType(name), this);
        set(name, col);
        return col;
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty prop) {
        return getDynamicObjectCollection(prop.getName());
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new LocaleString(v == null ? null : v.toString());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    /** The value of the property at this index of the entity's properties, as a data entity. */
    public DynamicObject getDynamicObject(int index) {
        return (DynamicObject) get(index);
    }

    /** Values by property name; like the platform's, names are matched without regard to case. */
    private static final class NameMap extends LinkedHashMap<String, Object> {

        private static final long serialVersionUID = 1L;

        private static Object key(Object name) {
            return name instanceof String ? ((String) name).toLowerCase() : name;
        }

        @Override
        public Object get(Object name) {
            return super.get(key(name));
        }

        @Override
        public boolean containsKey(Object name) {
            return super.containsKey(key(name));
        }

        @Override
        public Object put(String name, Object value) {
            return super.put((String) key(name), value);
        }

        @Override
        public Object remove(Object name) {
            return super.remove(key(name));
        }

        @Override
        public Object getOrDefault(Object name, Object defaultValue) {
            return super.getOrDefault(key(name), defaultValue);
        }
    }
}
