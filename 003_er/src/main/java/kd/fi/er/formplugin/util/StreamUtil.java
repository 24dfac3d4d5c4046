/*
 * Holds stream helpers, and its private constructor stops it from being instantiated.
 */
package kd.fi.er.formplugin.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * 流操作的工具
 */
public class StreamUtil {

    private StreamUtil() {
    }

    /**
     * 按键去重的过滤条件：键相同的元素只保留第一个（同一个条件只能用于一次流操作）
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        // A concurrent map lets parallel streams share the predicate. A null key makes putIfAbsent
        // throw NullPointerException.
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return item -> seen.putIfAbsent(keyExtractor.apply(item), Boolean.TRUE) == null;
    }
}
