// Stand-in for the platform's ValidateResult: the errors one validator found.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

    private String validatorKey;
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private boolean success = true;
    private String message;

    public String getValidatorKey() {
        return validatorKey;
    }

    public void setValidatorKey(String validatorKey) {
        this.validatorKey = validatorKey;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void addErrorInfo(OperateErrorInfo info) {
        allErrorInfo.add(info);
    }

    public void setAllErrorInfo(List<OperateErrorInfo> errorInfos) {
        allErrorInfo.clear();
        allErrorInfo.addAll(errorInfos);
    }

    public boolean isSuccess() {
        return success && allErrorInfo.isEmpty();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The summary message; without one, the messages of the errors. */
    public String getMessage() {
        if (message != null) {
            return message;
        }
        List<String> messages = new ArrayList<>();
        for (OperateErrorInfo info : allErrorInfo) {
            messages.add(info.getMessage());
        }
        return String.join("\n", messages);
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
