// Stand-in for the platform's DBServiceHelper: database helpers (generated ids).
package kd.bos.servicehelper;

public class DBServiceHelper {

    /**
     * Ids for rows of the table named; they come from the one in-memory store, so they never
     * collide with ids it gives on save.
     */
    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = kd.bos.orm.MemoryStore.get().genLongId();
        }
        return ids;
    }
}
