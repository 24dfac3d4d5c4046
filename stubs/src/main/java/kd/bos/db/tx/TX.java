// Stand-in for the platform's TX: transaction scopes over the one in-memory database.
package kd.bos.db.tx;

public class TX {

    /**
     * Nests in the current scope like required does, unlike the platform's requiresNew, which
     * starts a separate transaction.
     */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }

    public static TXHandle required(String name) {
        return new TXHandle();
    }

    /** A connection of the route; the second argument (whether to join the current transaction) changes nothing here. */
    public static DelegateConnection getConnection(String routeKey, boolean joinTX) {
        return new DelegateConnection(routeKey);
    }
}
