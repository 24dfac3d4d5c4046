/*
 * Builds error codes under the "fi.er." prefix.
 */
package kd.fi.er.common;

import kd.bos.exception.ErrorCode;

public class ERErrorCode {

    /**
     * For example, create("x", msg) gives the code "fi.er.x".
     */
    private static ErrorCode create(String code, String message) {
        return new ErrorCode("fi.er."+code, message);
    }
}
