// Stand-in for the platform's IFormView: the view of an open form, as its plug-ins see it. The stand-in's view
// (kd.bos.mvc.form.FormView) records what it is told: messages, forms asked for, control states, cache, return data.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import java.util.Map;
import kd.bos.bill.OperationStatus;
import kd.bos.mvc.SessionManager;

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

    /** Enables or disables the fields of one entry row. */
    void setEnable(Boolean enable, int row, String... keys);

    /** Refreshes a field of a sub-entry row. */
    default void updateView(String key, int row, int parentRow) {
        // This stub ignores parentRow and refreshes the row as if it were a row of the entry
        // itself, unlike the platform, which refreshes the sub-entry row under that parent row.
        updateView(key, row);
    }

    /**
     * This stub shows only the message and drops detail and type, unlike the platform, which also
     * shows the detail in the box.
     */
    default void showMessage(String message, String detail, MessageTypes type) {
        showMessage(message);
    }

    default void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, options, null);
    }

    default void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type,
                             ConfirmCallBackListener listener) {
        showConfirm(message, options, listener);
    }

    default void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                             ConfirmCallBackListener listener) {
        showConfirm(message, options, listener);
    }

    default void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                             ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps) {
        showConfirm(message, detail, options, type, listener, btnNameMaps, null);
    }

    /** The full confirmation: customValue comes back in the MessageBoxClosedEvent of the answer. */
    default void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                             ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps, String customValue) {
        // This stub drops detail, type, button names and customValue, unlike the platform, which
        // shows them and hands customValue back with the answer.
        showConfirm(message, options, listener);
    }

    /** Sends the actions the view has gathered to its client (the client lies outside this program). */
    default void sendFormAction(IFormView view) {
    }

    /** A service of the view: its page cache, client proxy, controller... */
    <T> T getService(Class<T> type);

    <T> void addService(Class<T> type, T service);

    default void setStatus(OperationStatus status) {
        getFormShowParameter().setStatus(status);
    }

    /** An open view of the session, by page id. */
    default IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    /** An open view of the session, by page id, without running its plug-ins. */
    default IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    /** Changes the metadata (caption, items...) of a control at run time. */
    void updateControlMetadata(String key, Map<String, Object> metadata);

    /** Asks the client to call the form back (clientCallBack) after the given milliseconds. */
    void addClientCallBack(String name, int milliseconds);

    default void setReturnData(Object data) {
        returnDataToParent(data);
    }

    /** Asks the client to open the address in a new browser window. */
    void openUrl(String url);

    /** The actions the view has queued for the client since the last call (and clears them). */
    Object getActionResult();

    /** The main page the view was opened from (the top of its parent chain); null for a main page itself. */
    default IFormView getMainView() {
        IFormView view = this;
        while (view.getParentView() != null) {
            view = view.getParentView();
        }
        return view == this ? null : view;
    }

    /** Makes the given (run-time built) controls findable by key through getControl. */
    void createControlIndex(java.util.List<kd.bos.form.control.Control> controls);

    default void showMessage(String message, MessageTypes type, ConfirmCallBackListener listener) {
        showMessage(message);
    }

    /** Shows an operation's outcome: its message and each error of its validators and plug-ins. */
    default void showOperationResult(kd.bos.entity.operate.result.OperationResult result) {
        StringBuilder text = new StringBuilder(result.getMessage() == null ? "" : result.getMessage());
        for (kd.bos.entity.operate.result.IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            text.append(text.length() == 0 ? "" : "\n").append(info.getMessage());
        }
        showMessage(text.toString());
    }

    /**
     * Sets the view up for the form the parameter names (its model, plug-ins and data), as the platform does before
     * showing it; a view that its runtime set up when making it has nothing left to do.
     */
    default void initialize(FormShowParameter formShowParameter) {
    }
}
