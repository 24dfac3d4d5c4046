// Stand-in for the platform's StringUtils: string helpers.
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /** Whether the text is null or blank. */
    public static boolean isNull(String str) {
        return isBlank(str);
    }

    /** Whether the text is not empty and all digits. */
    public static boolean isNumeric(String str) {
        return org.apache.commons.lang3.StringUtils.isNumeric(str);
    }
}
