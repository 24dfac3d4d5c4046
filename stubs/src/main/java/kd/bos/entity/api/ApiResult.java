// Stand-in for the platform's ApiResult: the reply of a web API call (success flag, error code, message, data).
package kd.bos.entity.api;

import java.util.Map;

public class ApiResult {

    private boolean success = true;

    private String errorCode;

    private String message;

    private Object data;

    /**
     * A result from its map form: "success", "errorCode", "message" and "data".
     */
    public static ApiResult fromMap(Map<?, ?> map) {
        ApiResult result = new ApiResult();
        if (map == null) {
            return result;
        }
        Object success = map.get("success");
        if (success != null) {
            result.setSuccess(Boolean.parseBoolean(String.valueOf(success)));
        }
        Object errorCode = map.get("errorCode");
        result.setErrorCode(errorCode == null ? null : String.valueOf(errorCode));
        Object message = map.get("message");
        result.setMessage(message == null ? null : String.valueOf(message));
        result.setData(map.get("data"));
        return result;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
