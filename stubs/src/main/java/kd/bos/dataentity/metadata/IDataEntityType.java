// Stand-in for the platform's IDataEntityType: an entity's name and properties.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    DataEntityPropertyCollection getProperties();

    IDataEntityProperty getProperty(String name);

    ISimpleProperty getPrimaryKey();

    IDataEntityType getParent();
}
