// Stand-in for the platform's DBConfig: the configuration of the database a route reaches.
package kd.bos.db;

public class DBConfig {

    private final String routeKey;
    private final String url;

    public DBConfig(String routeKey, String url) {
        this.routeKey = routeKey;
        this.url = url;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public String getUrl() {
        return url;
    }

    /** Whether both configurations reach the same database, so that one connection can serve both. */
    public boolean canSharing(DBConfig other) {
        return other != null && url != null && url.equals(other.url);
    }
}
