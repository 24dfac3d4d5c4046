// Stand-in for the platform's KDException: a runtime exception carrying an ErrorCode, its message formatted with args.
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;
    private final Object[] args;

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
        this.args = args;
    }

    public KDException(String message) {
        this(new ErrorCode("", message));
    }

    private static String format(ErrorCode code, Object... args) {
        if (code == null || code.getMessage() == null) {
            return null;
        }
        if (args == null || args.length == 0) {
            return code.getMessage();
        }
        try {
            return MessageFormat.format(code.getMessage(), args);
        } catch (IllegalArgumentException e) {
            return code.getMessage();
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object[] getArgs() {
        return args;
    }
}
