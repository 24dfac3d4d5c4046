// Stand-in for the platform's PreInsDataScriptBuilder: writes the rows of a table that match a condition as an SQL
// script of INSERT statements (preset data), read from the database the route reaches.
package kd.bos.sqlscript;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DBRoute;
import kd.bos.db.H2;

public class PreInsDataScriptBuilder {

    /**
     * Answers "sql" (the script, one INSERT per row, empty when no row matches) and "count" (the number of rows).
     * The where text is put after WHERE as given; orderBy, when not empty, after ORDER BY; the last argument
     * (a statement separator) defaults to ";".
     */
    public Map<String, Object> genInsertSQLScript(DBRoute route, String tableName, String selectFields, String where,
                                                  String orderBy, String separator) throws SQLException {
        String fields = selectFields == null || selectFields.trim().isEmpty() ? "*" : selectFields;
        StringBuilder query = new StringBuilder("select ").append(fields).append(" from ").append(tableName);
        if (where != null && !where.trim().isEmpty()) {
            query.append(" where ").append(where);
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            query.append(" order by ").append(orderBy);
        }
        String end = separator == null || separator.isEmpty() ? ";" : separator;
        StringBuilder script = new StringBuilder();
        int count = 0;
        Connection con = H2.connection();
        try (PreparedStatement ps = con.prepareStatement(query.toString()); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            int n = meta.getColumnCount();
            StringBuilder columns = new StringBuilder();
            for (int i = 1; i <= n; i++) {
                if (i > 1) {
                    columns.append(", ");
                }
                columns.append(meta.getColumnLabel(i));
            }
            while (rs.next()) {
                StringBuilder values = new StringBuilder();
                for (int i = 1; i <= n; i++) {
                    if (i > 1) {
                        values.append(", ");
                    }
                    values.append(literal(rs.getObject(i)));
                }
                if (count > 0) {
                    script.append("\r\n");
                }
                script.append("INSERT INTO ").append(tableName).append(" (").append(columns).append(") VALUES (")
                    .append(values).append(')').append(end);
                count++;
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("sql", script.toString());
        result.put("count", count);
        return result;
    }

    private static String literal(Object v) {
        if (v == null) {
            return "NULL";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toString();
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "'1'" : "'0'";
        }
        if (v instanceof java.util.Date) {
            return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) v) + "'";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }
}
