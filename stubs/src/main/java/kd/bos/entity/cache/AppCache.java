// Stand-in for the platform's AppCache: the shared caches of the applications, one per application id.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache lives in this process (the platform keeps it on a cache server). A value put with a
 * timeout reads back as absent once the timeout has passed.
 */
public class AppCache {

    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new MemoryAppCache());
    }

    /** Empties every application's cache (the launcher's fresh start). */
    public static void clear() {
        CACHES.clear();
    }

    private static final class MemoryAppCache implements IAppCache {

        private final Map<String, Object[]> values = new ConcurrentHashMap<>();

        @Override
        public void put(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, new Object[]{value, Long.MAX_VALUE});
            }
        }

        @Override
        public void put(String key, Object value, int timeoutSeconds) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, new Object[]{value, System.currentTimeMillis() + timeoutSeconds * 1000L});
            }
        }

        @Override
        public <T> T get(String key, Class<T> type) {
            Object[] entry = values.get(key);
            if (entry == null) {
                return null;
            }
            if ((Long) entry[1] < System.currentTimeMillis()) {
                values.remove(key);
                return null;
            }
            return type.cast(entry[0]);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
