// Part of the platform stand-in (no platform class of this name): the one in-memory H2 database behind DB and the
// kd.bos.algo DataSets. Every route shares it; on first use it runs the project's schema file er-schema.sql (found on
// the class path) where there is one.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public final class H2 {

    public static final String URL = "jdbc:h2:mem:er;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;MODE=MSSQLServer";
    private static Connection connection;

    private H2() {
    }

    public static synchronized Connection connection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection(URL, "sa", "");
                runScript("/er-schema.sql");
                // The platform's expression functions, made again after the launcher's DROP ALL OBJECTS.
                try (Statement st = connection.createStatement()) {
                    st.execute("CREATE ALIAS IF NOT EXISTS DATEDIF FOR 'kd.bos.algo.H2DataSet.datedif'");
                } catch (SQLException e) {
                    // still there: the database outlives its connections
                }
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot open the in-memory database: " + e.getMessage(), e);
        }
    }

    private static void runScript(String resource) throws SQLException {
        try (InputStream in = H2.class.getResourceAsStream(resource)) {
            if (in == null) {
                return;
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            org.h2.tools.RunScript.execute(connection, reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final java.util.regex.Pattern KSQL_TS = java.util.regex.Pattern.compile(
            "\\{ts\\s*'\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?[^']*'\\s*\\}");

    /**
     * The platform's SQL dialect (KSQL) as H2 takes it: date-time escapes {ts'2022-9-8 0:00:00'} become TIMESTAMP
     * literals. Text marked native with a leading comment dialect mark is left as it is.
     */
    private static final java.util.regex.Pattern KSQL_TOP_PAGE =
            java.util.regex.Pattern.compile("(?is)\\s*select\\s+top\\s+(\\d+)\\s*,\\s*(\\d+)\\s+(.*?);?\\s*");

    public static String ksql(String sql) {
        if (sql != null && !sql.trim().startsWith("/*dialect*/")) {
            // KSQL paging "SELECT TOP count, offset ...": count rows after the first offset ones.
            java.util.regex.Matcher page = KSQL_TOP_PAGE.matcher(sql);
            if (page.matches()) {
                sql = "SELECT " + page.group(3) + " OFFSET " + page.group(2) + " ROWS FETCH NEXT " + page.group(1) + " ROWS ONLY";
            }
        }
        if (sql == null || sql.indexOf("{ts") < 0 || sql.trim().startsWith("/*dialect*/")) {
            return sql;
        }
        java.util.regex.Matcher m = KSQL_TS.matcher(sql);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String ts = String.format("TIMESTAMP '%s-%02d-%02d %02d:%02d:%02d'", m.group(1), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                    m.group(5) == null ? 0 : Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(ts));
        }
        m.appendTail(out);
        return out.toString();
    }

    public static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof SqlParameter) {
                p = ((SqlParameter) p).getValue();
            }
            if (p instanceof Date && !(p instanceof java.sql.Date) && !(p instanceof java.sql.Timestamp)) {
                p = new java.sql.Timestamp(((Date) p).getTime());
            } else if (p instanceof Enum) {
                p = p.toString();
            }
            ps.setObject(i + 1, p);
        }
    }

    /** The column type for values like this one. */
    public static String columnType(Object v) {
        if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) {
            return "DECIMAL(38,10)";
        }
        if (v instanceof Number) {
            return "BIGINT";
        }
        if (v instanceof Boolean) {
            return "BOOLEAN";
        }
        if (v instanceof Date) {
            return "TIMESTAMP";
        }
        return "VARCHAR";
    }

    public static void execute(String sql) {
        try (Statement st = connection().createStatement()) {
            st.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    public static String quote(String identifier) {
        return "\"" + identifier.toLowerCase().replace("\"", "\"\"") + "\"";
    }

    /** A table's name, quoted; a table of a route's own schema is named "schema.table". */
    public static String quoteTable(String name) {
        String[] parts = name.toLowerCase().split("\\.");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = "\"" + parts[i].replace("\"", "\"\"") + "\"";
        }
        return String.join(".", parts);
    }

    /**
     * A statement of a route. Every route shares the one database, except that where the schema file gives a route a
     * schema of its own (CREATE SCHEMA sys), the tables it holds are that route's: its statements find them there
     * first, the other tables in the shared schema. The route's schema holds until the statement is closed (H2 looks
     * the names up again when the statement runs).
     */
    public static PreparedStatement prepare(DBRoute route, String sql) throws SQLException {
        Connection c = connection();
        String schema = route == null || route.getRouteKey() == null ? null : route.getRouteKey().toLowerCase();
        if (schema == null || !hasSchema(schema)) {
            return c.prepareStatement(sql);
        }
        String previous = c.getSchema();
        try (Statement st = c.createStatement()) {
            st.execute("SET SCHEMA_SEARCH_PATH \"public\"");
        }
        c.setSchema(schema);
        PreparedStatement ps = c.prepareStatement(sql);
        return (PreparedStatement) java.lang.reflect.Proxy.newProxyInstance(H2.class.getClassLoader(),
                new Class<?>[] {PreparedStatement.class}, (proxy, method, args) -> {
                    try {
                        return method.invoke(ps, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw e.getTargetException();
                    } finally {
                        if ("close".equals(method.getName())) {
                            c.setSchema(previous);
                        }
                    }
                });
    }

    private static boolean hasSchema(String schema) throws SQLException {
        try (PreparedStatement ps = connection().prepareStatement(
                "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE LOWER(SCHEMA_NAME) = ?")) {
            ps.setString(1, schema);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }
}
