// Stand-in for the platform's FilterValue: one value of a filter row.
package kd.bos.entity.filter;

import java.io.Serializable;

public class FilterValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object value;

    public FilterValue() {
    }

    public FilterValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
