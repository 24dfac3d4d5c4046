// Stand-in for the platform's ValidateResultCollection: the results of all validators of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public void addValidateError(String validatorKey, ValidateResult result) {
        result.setValidatorKey(validatorKey);
        validateErrors.add(result);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        List<OperateErrorInfo> all = new ArrayList<>();
        for (ValidateResult r : validateErrors) {
            all.addAll(r.getAllErrorInfo());
        }
        return all;
    }

    public int getErrorCount() {
        return getAllErrorInfo().size();
    }

    /** The number of errors, as getErrorCount. */
    public int errorSize() {
        return getErrorCount();
    }

    public boolean isSuccess() {
        if (getErrorCount() > 0) {
            return false;
        }
        for (ValidateResult r : validateErrors) {
            if (!r.isSuccess()) {
                return false;
            }
        }
        return true;
    }

    /** The messages of the validators' results, one a line. */
    public String getMessage() {
        List<String> messages = new ArrayList<>();
        for (ValidateResult r : validateErrors) {
            String m = r.getMessage();
            if (m != null && !m.isEmpty()) {
                messages.add(m);
            }
        }
        return String.join("\n", messages);
    }
}
