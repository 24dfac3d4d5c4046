// Stand-in for the platform's IDataEntityProperty: one property of an entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    Class<?> getPropertyType();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    LocaleString getDisplayName();

    IDataEntityType getParent();

    Object getDefaultValue();

    String getAlias();

    default Object getValueFast(Object dataEntity) {
        return getValue(dataEntity);
    }

    default void setValueFast(Object dataEntity, Object value) {
        setValue(dataEntity, value);
    }
}
