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

    public boolean isSuccess() {
        return getErrorCount() == 0;
    }
}
