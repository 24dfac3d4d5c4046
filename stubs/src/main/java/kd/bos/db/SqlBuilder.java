// Stand-in for the platform's SqlBuilder: SQL text built piece by piece, with its parameters kept in order.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    /** Adds the text and the values of its "?" marks. */
    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        if (values != null) {
            params.addAll(Arrays.asList(values));
        }
        return this;
    }

    /** Adds " field IN (?, ...)" with the values as parameters (a condition never met when there are none). */
    public SqlBuilder appendIn(String field, Object[] values) {
        if (values == null || values.length == 0) {
            sql.append(" 1 = 0");
            return this;
        }
        sql.append(' ').append(field).append(" IN (").append(String.join(",", Collections.nCopies(values.length, "?")))
                .append(')');
        params.addAll(Arrays.asList(values));
        return this;
    }

    public String getSQL() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
