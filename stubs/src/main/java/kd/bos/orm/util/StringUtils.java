// Stand-in for the platform's StringUtils of the ORM: string helpers.
package kd.bos.orm.util;

public class StringUtils {

    /** Whether the value is null or its text is empty. */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
