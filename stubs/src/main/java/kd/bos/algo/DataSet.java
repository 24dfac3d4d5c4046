// Stand-in for the platform's DataSet: a stream of rows with relational operations (select, filter, group, join,
// order, union). The stand-in's one implementation, H2DataSet, carries them out as SQL in the in-memory database.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

    RowMeta getRowMeta();

    DataSet select(String... fields);

    DataSet filter(String expression);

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

    @Override
    void close();
}
