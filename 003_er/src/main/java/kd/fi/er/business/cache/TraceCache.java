/*
 * Holds values for the span of one request. The owner calls isCurrentTrace and, when the trace id
 * has changed, calls clearAndSetTraceId before use. get, put and containKey never check the trace
 * themselves.
 */
package kd.fi.er.business.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;

/**
 * 只在一次请求（同一个 traceId）内有效的缓存，换了请求要先 clearAndSetTraceId 再用
 */
public class TraceCache<K, V> {

    private String traceId;

    private final Map<K, V> values = new HashMap<>();

    /**
     * 缓存是否属于当前请求
     */
    public boolean isCurrentTrace() {
        // A cache that was never assigned a trace id is never current.
        return traceId != null && Objects.equals(traceId, currentTraceId());
    }

    /**
     * 清空缓存并归属到当前请求
     */
    public void clearAndSetTraceId() {
        values.clear();
        traceId = currentTraceId();
    }

    public boolean containKey(K key) {
        return values.containsKey(key);
    }

    public V get(K key) {
        return values.get(key);
    }

    public void put(K key, V value) {
        values.put(key, value);
    }

    private static String currentTraceId() {
        return RequestContext.get().getTraceId();
    }
}
