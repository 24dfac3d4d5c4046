// Stand-in for the platform's DataEntityPropertyCollection: an entity's properties, by index and by name.
package kd.bos.dataentity.metadata.clr;

import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

// Copy-on-write: the types are shared, and a property may be added while another thread reads them.
public class DataEntityPropertyCollection extends CopyOnWriteArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty p : this) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
