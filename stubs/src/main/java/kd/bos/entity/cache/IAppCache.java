// Stand-in for the platform's IAppCache: one application's shared cache of values by key.
package kd.bos.entity.cache;

public interface IAppCache {

    void put(String key, Object value);

    void put(String key, Object value, int timeoutSeconds);

    <T> T get(String key, Class<T> type);

    void remove(String key);
}
