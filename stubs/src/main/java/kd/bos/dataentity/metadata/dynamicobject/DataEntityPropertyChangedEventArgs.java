// Stand-in for the platform's DataEntityPropertyChangedEventArgs: a property of a data entity changed value.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyChangedEventArgs {
    private final IDataEntityProperty property;
    private final Object dataEntity;
    private final Object oldValue;
    private final Object newValue;

    public DataEntityPropertyChangedEventArgs(IDataEntityProperty property, Object dataEntity, Object oldValue, Object newValue) {
        this.property = property;
        this.dataEntity = dataEntity;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
