// Stand-in for the platform's DataSetBuilder: rows appended one by one (as rows of another DataSet with the same
// columns, or as value arrays in column order) and built into a DataSet.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {

    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    /** Takes the row's values by the builder's column names. */
    public DataSetBuilder append(Row row) {
        Object[] values = new Object[rowMeta.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(rowMeta.getField(i).getName());
        }
        rows.add(values);
        return this;
    }

    public DataSetBuilder append(Object[] values) {
        rows.add(values.clone());
        return this;
    }

    public DataSet build() {
        return H2DataSet.ofValues(rowMeta, rows);
    }
}
