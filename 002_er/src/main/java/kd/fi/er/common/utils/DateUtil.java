/*
 * Shares one date pattern constant, year-month-day with padded digits, for formatting.
 */
package kd.fi.er.common.utils;

public class DateUtil {
    /**
     * 短日期格式
     */
    public static final String SHORT = "yyyy-MM-dd";
}
