// Stand-in for the platform's ExceptionUtils: exception helpers.
package kd.bos.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    /** The throwable's stack trace as text, causes included. */
    public static String getExceptionStackTraceMessage(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
