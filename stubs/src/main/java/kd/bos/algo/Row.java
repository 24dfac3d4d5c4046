// Stand-in for the platform's Row: one row of a DataSet, read by field name or index.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {

    Object get(String field);

    Object get(int index);

    String getString(String field);

    Long getLong(String field);

    Integer getInteger(String field);

    int getInt(String field);

    BigDecimal getBigDecimal(String field);

    Boolean getBoolean(String field);

    Date getDate(String field);

    Double getDouble(String field);

    String getString(int index);

    Long getLong(int index);

    BigDecimal getBigDecimal(int index);

    RowMeta getRowMeta();
}
