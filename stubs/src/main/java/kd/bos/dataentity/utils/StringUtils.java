// Stand-in for the platform's StringUtils: text helpers, handed on to commons-lang3.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static final String EMPTY = "";

    public static boolean isBlank(CharSequence s) {
        return org.apache.commons.lang3.StringUtils.isBlank(s);
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** Any value: blank when null or when its text is blank. */
    public static boolean isBlank(Object o) {
        return o == null || isBlank(o.toString());
    }

    public static boolean isNotBlank(Object o) {
        return !isBlank(o);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(a, b);
    }

    public static boolean endsWithIgnoreCase(CharSequence s, CharSequence suffix) {
        return org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(s, suffix);
    }

    public static boolean contains(CharSequence s, CharSequence part) {
        return org.apache.commons.lang3.StringUtils.contains(s, part);
    }

    public static <T extends CharSequence> T defaultIfBlank(T s, T defaultValue) {
        return org.apache.commons.lang3.StringUtils.defaultIfBlank(s, defaultValue);
    }

    public static boolean isNumeric(CharSequence s) {
        return org.apache.commons.lang3.StringUtils.isNumeric(s);
    }

    public static String join(Object[] items, String separator) {
        return org.apache.commons.lang3.StringUtils.join(items, separator);
    }

    public static String join(Object[] items, char separator) {
        return org.apache.commons.lang3.StringUtils.join(items, separator);
    }

    public static String join(Iterable<?> items, String separator) {
        return org.apache.commons.lang3.StringUtils.join(items, separator);
    }

    public static String[] split(String s, String separators) {
        return org.apache.commons.lang3.StringUtils.split(s, separators);
    }

    public static String replace(String s, String search, String replacement) {
        return org.apache.commons.lang3.StringUtils.replace(s, search, replacement);
    }
}
