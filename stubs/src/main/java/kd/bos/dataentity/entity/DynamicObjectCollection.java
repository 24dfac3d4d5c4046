// Stand-in for the platform's DynamicObjectCollection: the rows of an entry, each a DynamicObject of the entry's type.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private DynamicObjectType itemType;
    private Object parent;

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType itemType, Object parent, Collection<DynamicObject> rows) {
        this(itemType, parent);
        addAll(rows);
    }

    public DynamicObjectType getDynamicObjectType() {
        if (itemType == null) {
            itemType = isEmpty() ? new DynamicObjectType("entryentity") : get(0).getDynamicObjectType();
        }
        return itemType;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** Adds a new empty row of the entry's type and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(getDynamicObjectType());
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (row != null) {
            row.setParent(parent);
        }
        return super.add(row);
    }

    @Override
    public void add(int index, DynamicObject row) {
        if (row != null) {
            row.setParent(parent);
        }
        super.add(index, row);
    }

    /** The index of the collection's first row in its entry: the collection holds all rows, from the first. */
    public int getStartRowIndex() {
        return 0;
    }
}
