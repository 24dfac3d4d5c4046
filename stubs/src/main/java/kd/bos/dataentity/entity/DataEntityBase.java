// Stand-in for the platform's DataEntityBase: the common base of data entities.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    /** The entity's primary key value. */
    public abstract Object getPkValue();
}
