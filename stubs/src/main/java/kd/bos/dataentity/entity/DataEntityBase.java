// Stand-in for the platform's DataEntityBase: the common base of data entities.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
}
