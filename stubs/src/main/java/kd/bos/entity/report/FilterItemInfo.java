// Stand-in for the platform's FilterItemInfo: one condition of a report's filter panel (field, compare type, value).
package kd.bos.entity.report;

import java.io.Serializable;

public class FilterItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String propName;
    private Object value;
    private String compareType;

    public FilterItemInfo() {
    }

    public FilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName;
        this.value = value;
        this.compareType = compareType;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    @Override
    public String toString() {
        return propName + " " + compareType + " " + value;
    }

    /** The value as text (null stays null). */
    public String getString() {
        Object v = getValue();
        return v == null ? null : v.toString();
    }
}
