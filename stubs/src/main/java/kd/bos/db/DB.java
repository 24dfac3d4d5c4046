// Stand-in for the platform's DB: runs SQL on the one in-memory H2 database (see H2), ids from the shared generator.
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.H2DataSet;
import kd.bos.orm.MemoryStore;

public class DB {

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = H2.prepare(route, H2.ksql(sql))) {
            H2.bind(ps, params);
            ps.execute();
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = H2.prepare(route, H2.ksql(sql))) {
            H2.bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    public static int update(DBRoute route, String sql) {
        return update(route, sql, null);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (PreparedStatement ps = H2.prepare(route, H2.ksql(sql))) {
            for (Object[] params : paramsList) {
                H2.bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = H2.prepare(route, H2.ksql(sql))) {
            H2.bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    /**
     * In this stub the route and algoKey are not passed on, as they also are not in the SqlBuilder
     * overload below, unlike query, which looks in the route's own schema first; the platform
     * reads the data set from the route's database.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new H2DataSet(H2.ksql(sql), params);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return new H2DataSet(H2.ksql(sql.getSQL()), sql.getParams());
    }

    public static long genLongId(String tableName) {
        return MemoryStore.get().genLongId();
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = MemoryStore.get().genLongId();
        }
        return ids;
    }

    public static String[] genStringIds(String tableName, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = String.valueOf(MemoryStore.get().genLongId());
        }
        return ids;
    }
}
