// Stand-in for the platform's ISimpleProperty: a property holding a plain value (not a reference or an entry).
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
