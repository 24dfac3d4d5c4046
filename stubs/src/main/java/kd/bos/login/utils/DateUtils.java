// Stand-in for the platform's login DateUtils: date parsing for the formats the platform stores.
package kd.bos.login.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd"};

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "yyyyMMdd"; null gives null.
     *
     * @throws IllegalArgumentException for any other text
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                Date date = format.parse(value);
                if (format.format(date).length() == value.length()) {
                    return date;
                }
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("unparseable date: " + text);
    }
}
