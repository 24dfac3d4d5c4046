/*
 * Provides a reflective lookup of an enum constant by its key, plus one shared fixed initial order
 * amount.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke.convert;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 转换函数工具类
 **/
public class ConvertUtil {

    private static final Log logger = LogFactory.getLog(ConvertUtil.class);

    private static final BigDecimal orderAmountInit = new BigDecimal("8888888.88");

    /**
     * Calls the type's static values() and each constant's getKey(), then compares the key text
     * with key using equals; the first match wins. It returns null when nothing matches. It also
     * logs the error and returns null when any reflective step or comparison throws, as with a
     * type without getKey, a null key or a null getKey result.
     */
    public static <T> T getEnum(String key, Class<T> enumType) {
        try {
            Method values = enumType.getMethod("values");
            Method getKey = enumType.getMethod("getKey");

            Object[] invoke = (Object[]) values.invoke(null);
            for (Object object : invoke) {
                T cast = enumType.cast(object);
                if (key.equals(getKey.invoke(cast).toString())) {
                    return cast;
                }
            }
        } catch (Exception e) {
            logger.error(String.format("商旅集成,携程订单,key=%s,enumType=%s,查找失败", key, enumType.getName()), e);
            return null;
        }

        return null;
    }

    /**
     * BigDecimal is immutable, so every caller can share this one instance.
     */
    public static BigDecimal getOrderAmountInit() {
        return orderAmountInit;
    }
}
