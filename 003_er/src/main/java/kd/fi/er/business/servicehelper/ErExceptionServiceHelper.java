/*
 * Turns a throwable into the text its stack trace would print, including its cause chain, as one
 * string.
 */
package kd.fi.er.business.servicehelper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常信息的处理
 */
public class ErExceptionServiceHelper {

    private ErExceptionServiceHelper() {
    }

    /**
     * 异常的完整堆栈文本（含原因链）
     */
    public static String getStackTrace(Throwable throwable) {
        // A null throwable gives an empty string instead of failing.
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        try (PrintWriter printWriter = new PrintWriter(writer)) {
            throwable.printStackTrace(printWriter);
        }
        return writer.toString();
    }
}
