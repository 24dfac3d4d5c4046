// Stand-in for the platform's DataSet: a stream of rows with relational operations (select, filter, group, join,
// order, union). The stand-in's one implementation, H2DataSet, carries them out as SQL in the in-memory database.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

    RowMeta getRowMeta();

    DataSet select(String... fields);

    DataSet filter(String expression);

    /** The same as filter. */
    default DataSet where(String expression) {
        return filter(expression);
    }

    DataSet orderBy(String[] fields);

    GroupbyDataSet groupBy(String[] fields);

    GroupbyDataSet groupBy();

    JoinDataSet join(DataSet other);

    JoinDataSet join(DataSet other, JoinType type);

    DataSet union(DataSet other);

    DataSet union(DataSet... others);

    DataSet addField(String expression, String alias);

    DataSet removeFields(String... fields);

    DataSet distinct();

    DataSet top(int n);

    DataSet copy();

    boolean isEmpty();

    /** The number of rows with a value in the field (of different values when distinct); the data set itself is not used up. */
    default int count(String field, boolean distinct) {
        java.util.Set<Object> seen = new java.util.HashSet<>();
        int n = 0;
        DataSet rows = copy();
        try {
            for (Row row : rows) {
                Object v = row.get(field);
                if (v == null) {
                    continue;
                }
                if (!distinct || seen.add(v)) {
                    n++;
                }
            }
        } finally {
            rows.close();
        }
        return n;
    }

    @Override
    void close();
}
