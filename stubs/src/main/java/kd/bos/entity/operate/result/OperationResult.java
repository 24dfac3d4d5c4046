// Stand-in for the platform's OperationResult: whether an operation succeeded, the bills it took, and all the errors
// its validators and plug-ins gave.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult implements kd.bos.entity.operate.IOperationResult {

    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final Map<Object, String> billNos = new LinkedHashMap<>();
    private ValidateResultCollection validateResult = new ValidateResultCollection();
    private final List<IOperateInfo> allErrorInfo = new ArrayList<>();
    private Map<String, Object> customData = new LinkedHashMap<>();

    public boolean isSuccess() {
        return success && validateResult.isSuccess() && allErrorInfo.isEmpty();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public void setValidateResult(ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }

    /** The errors of the validators and the ones added by plug-ins. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> all = new ArrayList<>(validateResult.getAllErrorInfo());
        all.addAll(allErrorInfo);
        return all;
    }

    public List<IOperateInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void addErrorInfo(IOperateInfo info) {
        allErrorInfo.add(info);
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }

    private boolean showMessage = true;

    /** Whether the view shows the result's message to the user. */
    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
