// Part of the platform stand-in (no platform class of this name): the DataSet over the in-memory H2 database. It holds
// a SELECT with its parameters; each operation wraps it in another SELECT, and rows are read when first asked for.
// Rows from memory are first written to a table of their own. Column names are kept in lower case.
package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.H2;

/**
 * Each operation returns a new H2DataSet whose SELECT wraps the current one as the subquery "t"
 * and keeps its parameters in the same order, so the query is only run when rows are read. union
 * and JoinDataSet join the parameters left to right, matching the order of the placeholders.
 * Expressions are split into tokens, and names that are neither calls nor SQL words become one
 * quoted lower-case column, so "a.b" becomes "a.b" rather than table a, column b. The first
 * hasNext runs the query and buffers one row in pending, and the end of the rows closes the
 * statement, so a set can be read once. isEmpty queries a copy and getRowMeta only prepares, so
 * neither uses up the rows.
 */
public class H2DataSet implements DataSet {

    private static final AtomicInteger TABLES = new AtomicInteger();
    private static final Set<String> WORDS = new java.util.HashSet<>(Arrays.asList("and", "or", "not", "null", "is",
            "in", "like", "case", "when", "then", "else", "end", "as", "true", "false", "between", "distinct", "cast",
            "escape", "exists", "select", "from", "where", "asc", "desc", "varchar", "int", "bigint", "decimal",
            "date", "timestamp", "integer", "boolean", "nulls", "first", "last"));
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|[A-Za-z_][\\w]*(?:\\.[A-Za-z_][\\w]*)*|==|\\S");

    private final String sql;
    private final List<Object> params;
    private PreparedStatement statement;
    private ResultSet resultSet;
    private RowMeta rowMeta;
    private Row pending;
    private boolean done;

    public H2DataSet(String sql, Object[] params) {
        this.sql = sql;
        this.params = params == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(params));
    }

    /** A DataSet of rows held in memory, written to a table of their own. */
    public static H2DataSet of(List<String> names, List<DynamicObject> rows) {
        List<Object[]> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object[] v = new Object[names.size()];
            for (int i = 0; i < v.length; i++) {
                v[i] = row.get(names.get(i));
            }
            values.add(v);
        }
        return ofValues(names, values);
    }

    public static H2DataSet ofValues(List<String> names, List<Object[]> rows) {
        return ofValues(names, null, rows);
    }

    /** Rows held in memory with the columns (and their types, where known) of another DataSet. */
    static H2DataSet ofValues(RowMeta meta, List<Object[]> rows) {
        List<String> names = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (Field f : meta.getFields()) {
            names.add(f.getName());
            types.add(f.sqlType());
        }
        return ofValues(names, types, rows);
    }

    private static H2DataSet ofValues(List<String> names, List<String> types, List<Object[]> rows) {
        String table = "ds_" + TABLES.incrementAndGet();
        List<String> cols = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            Object sample = null;
            for (Object[] r : rows) {
                if (r[i] != null) {
                    sample = r[i];
                    break;
                }
            }
            String type = types == null || types.get(i) == null ? H2.columnType(sample) : types.get(i);
            cols.add(column(names.get(i)) + " " + type);
        }
        H2.execute("CREATE TABLE " + table + " (" + String.join(", ", cols) + ")");
        if (!rows.isEmpty()) {
            String marks = String.join(", ", java.util.Collections.nCopies(names.size(), "?"));
            try (PreparedStatement ps = H2.connection().prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
                for (Object[] r : rows) {
                    H2.bind(ps, r);
                    ps.addBatch();
                }
                ps.executeBatch();
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        String select = names.isEmpty() ? "*" : String.join(", ", names.stream().map(H2DataSet::column).toArray(String[]::new));
        return new H2DataSet("SELECT " + select + " FROM " + table, null);
    }

    String sql() {
        return sql;
    }

    List<Object> params() {
        return params;
    }

    private H2DataSet wrap(String outer) {
        return new H2DataSet(outer, params.toArray());
    }

    // ---- names and expressions ----

    static String column(String name) {
        // a dotted name ("entry.field") is one column
        return "\"" + name.trim().toLowerCase().replace("\"", "\"\"") + "\"";
    }

    /** An expression with its identifiers quoted (dotted names are one column) and "==" read as "=". */
    static String expression(String expr) {
        StringBuilder out = new StringBuilder();
        Matcher m = TOKEN.matcher(expr);
        int last = 0;
        while (m.find()) {
            out.append(expr, last, m.start());
            String t = m.group();
            boolean isCall = expr.substring(m.end()).trim().startsWith("(");
            if ("==".equals(t)) {
                out.append('=');
            } else if (Character.isLetter(t.charAt(0)) || t.charAt(0) == '_') {
                out.append(isCall || WORDS.contains(t.toLowerCase()) ? t : column(t));
            } else {
                out.append(t);
            }
            last = m.end();
        }
        out.append(expr.substring(last));
        // A comparison with null tests for null, as the platform's expressions do.
        return out.toString().replaceAll("(?i)(!=|<>)\\s*null\\b", "IS NOT NULL").replaceAll("(?i)={1,2}\\s*null\\b", "IS NULL");
    }

    /**
     * DATEDIF(start, end, unit) of the platform's expressions: whole units from start to end ('D' days, 'M' months,
     * 'Y' years).
     */
    public static Long datedif(java.sql.Timestamp start, java.sql.Timestamp end, String unit) {
        if (start == null || end == null) {
            return null;
        }
        java.time.LocalDate a = start.toLocalDateTime().toLocalDate();
        java.time.LocalDate b = end.toLocalDateTime().toLocalDate();
        String u = unit == null ? "D" : unit.trim().toUpperCase();
        java.time.temporal.ChronoUnit c = u.startsWith("Y") ? java.time.temporal.ChronoUnit.YEARS
                : u.startsWith("M") ? java.time.temporal.ChronoUnit.MONTHS : java.time.temporal.ChronoUnit.DAYS;
        return c.between(a, b);
    }

    /** {expression, alias} of "x as y", "x y" or "x". */
    static String[] splitAlias(String field) {
        String f = field.trim();
        Matcher m = Pattern.compile("(?is)^(.*?)\\s+as\\s+([\\w.]+)$").matcher(f);
        if (m.find()) {
            return new String[]{m.group(1), m.group(2)};
        }
        m = Pattern.compile("^([\\w.]+)\\s+([\\w.]+)$").matcher(f);
        if (m.find()) {
            return new String[]{m.group(1), m.group(2)};
        }
        return new String[]{f, f.matches("[\\w.]+") ? f : null};
    }

    private static String selectItem(String field) {
        String[] p = splitAlias(field);
        return expression(p[0]) + (p[1] == null ? "" : " AS " + column(p[1]));
    }

    static String qualify(String table, String field) {
        String[] p = splitAlias(field);
        String e = p[0].matches("[A-Za-z_][\\w.]*") ? table + "." + column(p[0]) : expression(p[0]);
        return e + (p[1] == null ? "" : " AS " + column(p[1]));
    }

    /**
     * The field paths a select item of a query reads, e.g. {"a.b", "c"} for "case when a.b > 0 then c end as d": its
     * names that are neither functions, words of the language, nor the alias. A plain "a.b x" gives {"a.b"}.
     */
    public static List<String> fieldPaths(String selectItem) {
        String[] p = splitAlias(selectItem);
        List<String> paths = new ArrayList<>();
        Matcher m = TOKEN.matcher(p[0]);
        while (m.find()) {
            String t = m.group();
            boolean isCall = p[0].substring(m.end()).trim().startsWith("(");
            if ((Character.isLetter(t.charAt(0)) || t.charAt(0) == '_') && !isCall && !WORDS.contains(t.toLowerCase())
                    && !paths.contains(t)) {
                paths.add(t);
            }
        }
        return paths;
    }

    /** The items of a select list: "a, sum(b, c) as d" gives "a" and "sum(b, c) as d". */
    public static List<String> selectItems(String selectFields) {
        return splitFields(selectFields);
    }

    /** Splits "a, sum(b, c) as d" at the commas that are not inside parentheses or quotes. */
    static List<String> splitFields(String... fields) {
        List<String> out = new ArrayList<>();
        for (String f : fields) {
            int depth = 0;
            boolean quoted = false;
            StringBuilder cur = new StringBuilder();
            for (char c : f.toCharArray()) {
                if (c == '\'') {
                    quoted = !quoted;
                } else if (!quoted && c == '(') {
                    depth++;
                } else if (!quoted && c == ')') {
                    depth--;
                } else if (!quoted && depth == 0 && c == ',') {
                    out.add(cur.toString().trim());
                    cur.setLength(0);
                    continue;
                }
                cur.append(c);
            }
            if (cur.toString().trim().length() > 0) {
                out.add(cur.toString().trim());
            }
        }
        return out;
    }

    // ---- operations ----

    @Override
    public DataSet select(String... fields) {
        List<String> items = new ArrayList<>();
        for (String f : splitFields(fields)) {
            items.add(selectItem(f));
        }
        return wrap("SELECT " + String.join(", ", items) + " FROM (" + sql + ") t");
    }

    @Override
    public DataSet filter(String expression) {
        return wrap("SELECT * FROM (" + sql + ") t WHERE " + expression(expression));
    }

    @Override
    public DataSet orderBy(String[] fields) {
        List<String> items = new ArrayList<>();
        for (String f : fields) {
            String[] w = f.trim().split("\\s+");
            items.add(column(w[0]) + (w.length > 1 ? " " + w[1] : ""));
        }
        return wrap("SELECT * FROM (" + sql + ") t ORDER BY " + String.join(", ", items));
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    @Override
    public GroupbyDataSet groupBy() {
        return new GroupbyDataSet(this, null);
    }

    @Override
    public JoinDataSet join(DataSet other) {
        return join(other, JoinType.INNER);
    }

    @Override
    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, (H2DataSet) other, type);
    }

    @Override
    public DataSet union(DataSet other) {
        return union(new DataSet[]{other});
    }

    @Override
    public DataSet union(DataSet... others) {
        StringBuilder s = new StringBuilder("SELECT * FROM (" + sql + ") t0");
        List<Object> all = new ArrayList<>(params);
        int i = 1;
        for (DataSet o : others) {
            H2DataSet h = (H2DataSet) o;
            s.append(" UNION ALL SELECT * FROM (").append(h.sql).append(") t").append(i++);
            all.addAll(h.params);
        }
        return new H2DataSet(s.toString(), all.toArray());
    }

    @Override
    public DataSet addField(String expression, String alias) {
        return wrap("SELECT t.*, " + expression(expression) + " AS " + column(alias) + " FROM (" + sql + ") t");
    }

    @Override
    public DataSet removeFields(String... fields) {
        List<String> drop = new ArrayList<>();
        for (String f : fields) {
            drop.add(f.trim().toLowerCase());
        }
        List<String> keep = new ArrayList<>();
        for (String n : getRowMeta().getFieldNames()) {
            if (!drop.contains(n)) {
                keep.add(column(n));
            }
        }
        return wrap("SELECT " + String.join(", ", keep) + " FROM (" + sql + ") t");
    }

    @Override
    public DataSet distinct() {
        return wrap("SELECT DISTINCT * FROM (" + sql + ") t");
    }

    @Override
    public DataSet top(int n) {
        return wrap("SELECT * FROM (" + sql + ") t FETCH FIRST " + n + " ROWS ONLY");
    }

    @Override
    public DataSet copy() {
        return wrap(sql);
    }

    // ---- reading ----

    private void open() {
        if (statement != null) {
            return;
        }
        try {
            statement = H2.connection().prepareStatement(sql);
            H2.bind(statement, params.toArray());
            resultSet = statement.executeQuery();
            rowMeta = meta(resultSet.getMetaData());
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    /** The columns of a result, with their SQL types (text for a column of nulls only). */
    private static RowMeta meta(ResultSetMetaData md) throws SQLException {
        List<String> names = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            names.add(md.getColumnLabel(i).toLowerCase());
            String type = md.getColumnTypeName(i).toUpperCase();
            if (type.contains("DECIMAL") || type.contains("NUMERIC")) {
                type = "DECIMAL(38," + Math.min(Math.max(md.getScale(i), 10), 18) + ")";
            } else if (type.contains("CHAR") || type.equals("NULL") || type.contains("CLOB")) {
                type = "VARCHAR";
            }
            types.add(type);
        }
        return new RowMeta(names, types);
    }

    @Override
    public RowMeta getRowMeta() {
        if (rowMeta == null) {
            try (PreparedStatement ps = H2.connection().prepareStatement(sql)) {
                rowMeta = meta(ps.getMetaData());
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
            }
        }
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        if (pending != null) {
            return true;
        }
        if (done) {
            return false;
        }
        open();
        try {
            if (resultSet.next()) {
                Object[] values = new Object[rowMeta.getFieldCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = resultSet.getObject(i + 1);
                }
                pending = new ArrayRow(rowMeta, values);
                return true;
            }
            close();
            return false;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Row r = pending;
        pending = null;
        return r;
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean isEmpty() {
        return !copy().hasNext();
    }

    @Override
    public void close() {
        done = true;
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** A row of values by column. */
    static final class ArrayRow implements Row {

        private final RowMeta meta;
        private final Object[] values;

        ArrayRow(RowMeta meta, Object[] values) {
            this.meta = meta;
            this.values = values;
        }

        public RowMeta getRowMeta() { return meta; }
        public Object get(String field) { return values[meta.getFieldIndex(field)]; }
        public Object get(int index) { return values[index]; }
        public String getString(String field) { return str(get(field)); }
        public String getString(int index) { return str(get(index)); }
        public Long getLong(String field) { return lng(get(field)); }
        public Long getLong(int index) { return lng(get(index)); }
        public Integer getInteger(String field) { Long l = lng(get(field)); return l == null ? null : l.intValue(); }
        public int getInt(String field) { Integer i = getInteger(field); return i == null ? 0 : i; }
        public BigDecimal getBigDecimal(String field) { return dec(get(field)); }
        public BigDecimal getBigDecimal(int index) { return dec(get(index)); }
        public Double getDouble(String field) { BigDecimal d = dec(get(field)); return d == null ? null : d.doubleValue(); }
        public Date getDate(String field) { Object v = get(field); return v instanceof Date ? (Date) v : null; }

        public Boolean getBoolean(String field) {
            Object v = get(field);
            if (v == null || v instanceof Boolean) {
                return (Boolean) v;
            }
            return "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
        }

        private static String str(Object v) {
            return v == null ? null : v.toString();
        }

        private static Long lng(Object v) {
            if (v == null) {
                return null;
            }
            return v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString().trim()).longValue();
        }

        private static BigDecimal dec(Object v) {
            if (v == null) {
                return null;
            }
            return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
        }

        @Override
        public String toString() {
            return Arrays.toString(values);
        }
    }
}
