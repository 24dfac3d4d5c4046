// Stand-in for the platform's DelegateConnection: a connection of one database route, with the configuration of the
// database it reaches. Every route of the stand-in reaches the one in-memory H2 database (kd.bos.db.H2).
package kd.bos.db.tx;

import java.sql.Connection;

import kd.bos.db.DBConfig;
import kd.bos.db.H2;

public class DelegateConnection implements AutoCloseable {

    private final String routeKey;
    private final DBConfig dbConfig;
    private boolean closed;

    public DelegateConnection(String routeKey) {
        this.routeKey = routeKey;
        this.dbConfig = new DBConfig(routeKey, H2.URL);
    }

    public String getRouteKey() {
        return routeKey;
    }

    public DBConfig getDBConfig() {
        return dbConfig;
    }

    /** The database connection underneath (shared by every route, so closing this leaves it open). */
    public Connection getDelegate() {
        return H2.connection();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
