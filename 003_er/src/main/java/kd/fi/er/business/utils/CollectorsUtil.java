/*
 * Supplies a stream collector that sums BigDecimal values.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * 流操作的收集器
 */
public class CollectorsUtil {

    private CollectorsUtil() {
    }

    /**
     * BigDecimal 求和，空值按 0 计
     */
    public static <T> Collector<T, ?, BigDecimal> summingBigDecimal(Function<? super T, BigDecimal> mapper) {
        // The zero identity makes an empty stream sum to 0. Null mapped values become zero because
        // BigDecimal.add would throw on null.
        return Collectors.reducing(BigDecimal.ZERO, item -> {
            BigDecimal value = mapper.apply(item);
            return value == null ? BigDecimal.ZERO : value;
        }, BigDecimal::add);
    }
}
