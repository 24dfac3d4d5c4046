// Stand-in for the platform's MulBasedataDynamicObjectCollection: the value of a multi-select base data field, one
// row per selected item (fbasedataid).
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    private static final long serialVersionUID = 1L;
}
