// Stand-in for the platform's IDataEntityType: an entity's name and properties.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.dynamicobject.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    DataEntityPropertyCollection getProperties();

    IDataEntityProperty getProperty(String name);

    IDataEntityProperty getPrimaryKey();

    IDataEntityType getParent();
}
