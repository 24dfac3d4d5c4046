// Stand-in for the platform's BosErrorCode: the platform's own error codes.
package kd.bos.exception;

public class BosErrorCode {

    /** A failed SQL statement; the message pattern takes the cause's text. */
    public static final ErrorCode sQL = new ErrorCode("bos.sql", "{0}");
}
