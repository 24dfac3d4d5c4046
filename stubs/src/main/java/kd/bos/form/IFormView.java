// Stand-in for the platform's IFormView: the view of an open form, as its plug-ins see it. The stand-in's view
// (kd.bos.form.FormView) records what it is told: messages, forms asked for, control states, cache, return data.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    String getEntityId();

    String getPageId();

    IFormView getParentView();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void showMessage(String message);

    void showTipNotification(String message);

    void showTipNotification(String message, int duration);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int duration);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    kd.bos.entity.operate.result.OperationResult invokeOperation(String operationKey);

    kd.bos.entity.operate.result.OperationResult invokeOperation(String operationKey,
                                                                 kd.bos.dataentity.OperateOption option);
}
