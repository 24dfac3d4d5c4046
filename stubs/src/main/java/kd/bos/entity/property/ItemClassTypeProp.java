// Stand-in for the platform's ItemClassTypeProp: the type field of an item-class field: a drop-down of entities.
package kd.bos.entity.property;

public class ItemClassTypeProp extends ComboProp {
}
