// Stand-in for the platform's EntityType: an entity (header or entry) whose properties take the platform's field kinds.
package kd.bos.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;

/**
 * Builds name-keyed views over an entity and the entry types nested in it: getAllEntities walks
 * collection properties recursively, getFields flattens their non-collection properties (keeping
 * multi-base-data ones) with the first name seen winning, and findProperty falls back to that
 * flattened map. The two overrides make entry types EntryType and pick a property kind from a
 * value's class.
 */
public class EntityType extends DynamicObjectType {

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /** This entity and all the entries under it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectType item = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
                if (item instanceof EntityType) {
                    all.putAll(((EntityType) item).getAllEntities());
                }
            }
        }
        return all;
    }

    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType e : getAllEntities().values()) {
            for (IDataEntityProperty p : e.getProperties()) {
                if (!(p instanceof DynamicCollectionProperty) || p instanceof kd.bos.entity.property.MulBasedataProp) {
                    fields.putIfAbsent(p.getName(), p);
                }
            }
        }
        return fields;
    }

    /** The fields of this entity and of its entries, by name: the platform's name for getFields. */
    public Map<String, IDataEntityProperty> getAllFields() {
        return getFields();
    }

    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty p = getProperty(name);
        return p != null ? p : getFields().get(name);
    }

    @Override
    protected DynamicObjectType newEntryType(String name) {
        return new EntryType(name);
    }

    @Override
    protected IDataEntityProperty newProperty(String name, Object value) {
        if (value instanceof DynamicObjectCollection) {
            return new EntryProp(name, ((DynamicObjectCollection) value).getDynamicObjectType());
        }
        if (value instanceof DynamicObject) {
            return new BasedataProp(name, ((DynamicObject) value).getDynamicObjectType());
        }
        FieldProp prop;
        if (value instanceof java.math.BigDecimal) {
            prop = new DecimalProp();
        } else if (value instanceof Boolean) {
            prop = new BooleanProp();
        } else if (value instanceof Date) {
            prop = new DateTimeProp();
        } else if (value instanceof ILocaleString) {
            prop = new MuliLangTextProp();
        } else if (value instanceof String) {
            prop = new TextProp();
        } else {
            prop = new FieldProp();
            prop.setPropertyType(value == null ? Object.class : value.getClass());
            prop.setDefaultValue(defaultValueOf(value));
        }
        prop.setName(name);
        return prop;
    }
}
