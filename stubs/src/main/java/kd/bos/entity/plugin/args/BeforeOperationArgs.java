// Stand-in for the platform's BeforeOperationArgs: the bills of an operation, before the operation's transaction; a plug-in may cancel it.
package kd.bos.entity.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs {

    private final String operationKey;
    private DynamicObject[] dataEntities;
    private boolean cancel;
    private String cancelMessage;
    private List<ExtendedDataEntity> validExtDataEntities;

    public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    /** The bills that passed the validators; when the runner sets none, all the operation's bills. */
    public List<ExtendedDataEntity> getValidExtDataEntities() {
        if (validExtDataEntities == null) {
            validExtDataEntities = new ArrayList<>();
            for (int i = 0; dataEntities != null && i < dataEntities.length; i++) {
                validExtDataEntities.add(new ExtendedDataEntity(dataEntities[i], i, 0));
            }
        }
        return validExtDataEntities;
    }

    public void setValidExtDataEntities(List<ExtendedDataEntity> validExtDataEntities) {
        this.validExtDataEntities = validExtDataEntities;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
