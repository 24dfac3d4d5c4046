// Stand-in for the platform's FilterColumn: a column of a list's filter panel (its field and default value).
package kd.bos.filter;

public class FilterColumn extends kd.bos.form.control.Control {

    private String fieldName;
    private Object defaultValue;
    private java.util.List<Object> defaultValues = new java.util.ArrayList<>();

    public FilterColumn() {
    }

    public FilterColumn(String fieldName) {
        super(fieldName);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The default values of a multi-select column. */
    public java.util.List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(java.util.List<?> defaultValues) {
        this.defaultValues = new java.util.ArrayList<>(defaultValues);
    }

    public void setDefaultValues(Object... defaultValues) {
        this.defaultValues = new java.util.ArrayList<>(java.util.Arrays.asList(defaultValues));
    }
}
