// Stand-in for the platform's MulBasedataProp: a field referring to several base data records; its value is a
// collection of rows, each holding one reference in "fbasedataid" (and its id in "fbasedataid_id").
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.MemoryStore;

public class MulBasedataProp extends DynamicCollectionProperty {

    public static final String BASEDATA_FIELD = "fbasedataid";

    private String baseEntityId;

    public MulBasedataProp() {
    }

    public MulBasedataProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    public MulBasedataProp(String name, DynamicObjectType itemType, String baseEntityId) {
        super(name, itemType);
        this.baseEntityId = baseEntityId;
    }

    /** The base data entity the rows refer to. */
    public String getBaseEntityId() {
        if (baseEntityId != null) {
            return baseEntityId;
        }
        DynamicObjectType itemType = getDynamicCollectionItemPropertyType();
        if (itemType != null) {
            IDataEntityProperty p = itemType.getProperties().get(BASEDATA_FIELD);
            if (p instanceof BasedataProp) {
                return ((BasedataProp) p).getBaseEntityId();
            }
        }
        return null;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The property of a row holding the referred id: reading gives the id, setting refers the row to the record of that id. */
    public DynamicProperty getRefIdProp() {
        return new DynamicProperty(BASEDATA_FIELD + "_id", Object.class, null) {
            @Override
            public Object getValue(Object dataEntity) {
                return ((DynamicObject) dataEntity).get(BASEDATA_FIELD + "_id");
            }

            @Override
            public void setValue(Object dataEntity, Object value) {
                DynamicObject row = (DynamicObject) dataEntity;
                DynamicObject ref = null;
                if (value != null) {
                    String entity = getBaseEntityId();
                    ref = entity == null ? null : MemoryStore.get().find(entity, value);
                    if (ref != null) {
                        ref = MemoryStore.copy(ref);
                    } else {
                        IDataEntityProperty p = getDynamicCollectionItemPropertyType() == null ? null
                            : getDynamicCollectionItemPropertyType().getProperties().get(BASEDATA_FIELD);
                        DynamicObjectType refType = p instanceof BasedataProp ? ((BasedataProp) p).getComplexType() : null;
                        ref = refType != null ? new DynamicObject(refType, value) : null;
                    }
                }
                row.set(BASEDATA_FIELD, ref);
                row.set(BASEDATA_FIELD + "_id", value);
            }
        };
    }
}
