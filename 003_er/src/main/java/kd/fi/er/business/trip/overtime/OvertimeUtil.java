/*
 * Provides string joining and date truncation helpers for the overdue auto-submit report.
 */
package kd.fi.er.business.trip.overtime;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OvertimeUtil {
    public static final String CR = System.lineSeparator();
    /**
     * A placeholder used as the row separator in the detail block, as opposed to the real line
     * break in CR.
     */
    public static final String CR_FLAG = "$NEWLINE$";
    public static final String TAB = "\t";

    /**
     * Calls toString on each element, so a null element throws NullPointerException. Without a
     * separator argument, the elements are joined with commas.
     */
    public static String join(Collection c) {
        return (String) c.stream().map(v -> v.toString()).collect(Collectors.joining(","));
    }

    public static String join(Collection c, String separator) {
        return (String) c.stream().map(v -> v.toString()).collect(Collectors.joining(separator));
    }

    public static String join(Object[] c) {
        return Stream.of(c).map(v -> v.toString()).collect(Collectors.joining(","));
    }

    public static String join(Object[] c, String separator) {
        return Stream.of(c).map(v -> v.toString()).collect(Collectors.joining(separator));
    }

    /**
     * Formats the date as yyyy-MM-dd in the default time zone and parses it back, so any time of
     * day becomes that day's midnight, returned as a java.sql.Date.
     */
    public static Date stripTime(Date d) {
        return java.sql.Date.valueOf(
                new SimpleDateFormat("yyyy-MM-dd").format(d)
        );
    }
}
