// Stand-in for the platform's AbstractValidator: the base of validators. The operation runner hands it the bills and
// the operation; its error messages are gathered into the validator's ValidateResult.
package kd.bos.entity.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private String entityKey;
    private String operateKey;
    private String operateType;
    private String operationName;
    private OperateOption option = OperateOption.create();
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    /** The operation's type ("save", "submit", "audit", "delete"...), which several keys may share. */
    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    /** The operation's display name, else its key. */
    public String getOperationName() {
        return operationName != null ? operationName : operateKey;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    /** The fields the validator reads; the operation loads them on the bills. Subclasses add theirs. */
    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    protected void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.FatalError);
    }

    protected void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Warning);
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        OperateErrorInfo info = new OperateErrorInfo(getClass().getSimpleName(), message,
                dataEntity == null ? null : dataEntity.getBillPkId());
        info.setLevel(level);
        info.setTitle(dataEntity == null ? null : dataEntity.getBillNo());
        validateResult.addErrorInfo(info);
    }
}
