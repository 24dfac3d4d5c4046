/*
 * Static helpers that join collections into delimited strings and convert between JSON text and
 * objects with fastjson.
 */
package kd.fi.er.common.utils;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

/**
 * 费用报销的小工具：集合拼接与 JSON 转换
 */
public class Er {

    private Er() {
    }

    /**
     * 用分隔符拼接集合中的元素，空集合为空串，null 元素跳过
     */
    public static String join(Collection<?> items, String separator) {
        if (items == null) {
            return "";
        }
        // For example, [1, null, 2] joined with "," gives "1,2", because the null element is
        // filtered out before String.valueOf.
        return items.stream().filter(Objects::nonNull).map(String::valueOf).collect(Collectors.joining(separator));
    }

    /**
     * 用分隔符拼接集合中元素的某个属性
     */
    public static <T> String join(Collection<T> items, Function<T, ?> getter, String separator) {
        if (items == null) {
            return "";
        }
        // Null items are dropped before the getter runs, and null getter results are dropped after
        // it. Neither becomes the text "null".
        return items.stream().filter(Objects::nonNull).map(getter).filter(Objects::nonNull).map(String::valueOf)
                .collect(Collectors.joining(separator));
    }

    /**
     * JSON 文本转为对象，文本为空时为 null
     */
    public static <T> T jsonToObj(String json, Class<T> type) {
        // Whitespace-only text also returns null instead of reaching the parser.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, type);
    }

    /**
     * 对象转为 JSON 文本
     */
    public static String objToJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
