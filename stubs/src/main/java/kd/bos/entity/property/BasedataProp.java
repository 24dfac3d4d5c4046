// Stand-in for the platform's BasedataProp: a field referring to one base data record.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.MemoryStore;

public class BasedataProp extends DynamicComplexProperty {

    /** The organisation field whose value scopes the base data the field may refer to. */
    private String orgProp;

    public BasedataProp() {
    }

    public BasedataProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }

    public String getBaseEntityId() {
        return getComplexType() == null ? null : getComplexType().getName();
    }

    /** The property holding the id of the referred record ("name_id"); setting it refers to the record of that id. */
    public DynamicProperty getRefIdProp() {
        String refName = getName();
        return new DynamicProperty(refName + "_id", Object.class, null) {
            @Override
            public void setValue(Object dataEntity, Object value) {
                DynamicObject ref = null;
                if (value != null) {
                    ref = MemoryStore.get().find(getBaseEntityId(), value);
                    if (ref != null) {
                        ref = MemoryStore.copy(ref);
                    } else {
                        ref = new DynamicObject(getComplexType(), value);
                    }
                }
                ((DynamicObject) dataEntity).set(refName, ref);
            }
        };
    }

    /** The record the designer's default id refers to (a metadata file's "defaults"), as a new form takes it. */
    @Override
    public Object getDefaultValue() {
        Object id = super.getDefaultValue();
        DynamicObject ref = id == null ? null : MemoryStore.get().find(getBaseEntityId(), id);
        return ref == null ? id : MemoryStore.copy(ref);
    }

    public String getOrgProp() {
        return orgProp;
    }

    public void setOrgProp(String orgProp) {
        this.orgProp = orgProp;
    }
}
