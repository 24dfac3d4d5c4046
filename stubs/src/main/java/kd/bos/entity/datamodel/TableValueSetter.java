// Stand-in for the platform's TableValueSetter: values of many entry rows set in one go: field names, then rows of
// values in the same order.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public void addField(String field) {
        fields.add(field);
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    public List<String> getFields() {
        return fields;
    }

    public int getCount() {
        return rows.size();
    }

    /** The value of a field in a row; null where the row is shorter. */
    public Object getValue(String field, int row) {
        int index = fields.indexOf(field);
        Object[] values = rows.get(row);
        return index >= 0 && index < values.length ? values[index] : null;
    }
}
