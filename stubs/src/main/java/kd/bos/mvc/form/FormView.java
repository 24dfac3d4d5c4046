// Stand-in for the platform's FormView: the view of an open form, the base of the bill, list and mobile views. It
// holds the form's model and plug-ins and records what it is told (messages, confirmations, forms shown, control
// states, page cache, return data, closing) where the launcher reads it back; invokeOperation runs the operation.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.launcher.Operations;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormView implements IFormView {

    private String pageId = UUID.randomUUID().toString().replace("-", "");
    private FormShowParameter formShowParameter = new FormShowParameter();
    private IDataModel model;
    private IFormView parentView;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    /** What the view was told, by kind: "messages", "confirms", "forms", "controls", "operations"... */
    private final Map<String, Object> record = new LinkedHashMap<>();
    private final List<ConfirmCallBackListener> confirmListeners = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    public FormView() {
        addService(IPageCache.class, new PageCache());
        addService(IFormController.class, new Controller());
        addService(IClientViewProxy.class, new ClientProxy());
    }

    /** Opens the view: its show parameter (page id, entity), model and plug-ins; the launcher then runs the events. */
    public void open(FormShowParameter parameter, IDataModel model, List<? extends AbstractFormPlugin> plugins) {
        this.formShowParameter = parameter;
        if (parameter.getPageId() == null) {
            parameter.setPageId(pageId);
        }
        this.pageId = parameter.getPageId();
        this.model = model;
        for (AbstractFormPlugin plugin : plugins) {
            plugin.setView(this);
            this.plugins.add(plugin);
        }
        SessionManager.getCurrent().put(this);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    /** What the view recorded, with its page cache, return data, closing and the states of its controls. */
    public Map<String, Object> getRecord() {
        for (Control c : controls.values()) {
            for (String getter : new String[] {"getText", "getValue", "getUrl", "getSrc", "getBusinessKey", "getShareParams", "getData",
                    "isMustInput", "getComboItems", "getConent"}) {
                try {
                    Object v = c.getClass().getMethod(getter).invoke(c);
                    if (v != null && !Boolean.FALSE.equals(v)
                            && !(v instanceof java.util.Collection && ((java.util.Collection<?>) v).isEmpty())) {
                        controlState(c.getKey()).put(getter.substring(getter.startsWith("is") ? 2 : 3).toLowerCase(), v);
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // the control has no such state
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>(record);
        if (!cache.isEmpty()) {
            out.put("pageCache", cache);
        }
        if (returnData != null) {
            out.put("returnData", returnData);
        }
        out.put("closed", closed);
        return out;
    }

    @SuppressWarnings("unchecked")
    private List<Object> list(String kind) {
        return (List<Object>) record.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> controlState(String key) {
        Map<String, Object> all = (Map<String, Object>) record.computeIfAbsent("controls", k -> new LinkedHashMap<>());
        return (Map<String, Object>) all.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    private void message(String type, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("text", text);
        list("messages").add(m);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public String getEntityId() {
        return model != null && model.getDataEntityType() != null ? model.getDataEntityType().getName()
                : formShowParameter.getFormId();
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IPageCache getPageCache() {
        return getService(IPageCache.class);
    }

    /** The control of the key, made on first use of the class the caller takes it as (see kd.bos.launcher.CallSite). */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        Class<?> wanted = kd.bos.launcher.CallSite.castOfReturnedValue(Control.class);
        if (wanted == null && model != null) {
            // taken without a cast (a method reference in a stream): the edit control of the model's field
            Object property = model.getProperty(key);
            wanted = property instanceof kd.bos.entity.property.MulBasedataProp ? kd.bos.form.field.MulBasedataEdit.class
                    : property instanceof kd.bos.entity.property.BasedataProp ? kd.bos.form.field.BasedataEdit.class
                    : property instanceof kd.bos.dataentity.metadata.ISimpleProperty ? kd.bos.form.field.FieldEdit.class
                    : null;
        }
        if (control == null || wanted != null && !wanted.isInstance(control)) {
            Control made;
            try {
                made = (Control) (wanted != null ? wanted : Control.class).getConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                made = control != null ? control : new Control();
            }
            if (control != null && made != control) {
                made.getListeners().addAll(control.getListeners());
            }
            made.setKey(key);
            made.setView(this);
            initControl(made);
            controls.put(key, made);
            control = made;
        }
        return (T) control;
    }

    /** Sets up a control just made (a list view hands its list control its rows). */
    protected void initControl(Control control) {
    }

    /** The controls made so far, by key. */
    public Map<String, Control> getControls() {
        return controls;
    }

    @Override
    public void createControlIndex(List<Control> controlList) {
        for (Control c : controlList) {
            c.setView(this);
            controls.put(c.getKey(), c);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            controlState(key).put("visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            controlState(key).put("enable", enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            controlState(key).put("enable[" + row + "]", enable);
        }
    }

    /** Shows or hides items of a mobile view's menu. */
    public void setMenuItemVisible(boolean visible, String... keys) {
        setVisible(visible, keys);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlState(key).put("metadata", metadata);
    }

    /**
     * These updateView overloads do nothing in this stub, while the platform's view sends the
     * changed values to the client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void showMessage(String message) {
        message("message", message);
    }

    @Override
    public void showTipNotification(String message) {
        message("tip", message);
    }

    @Override
    public void showTipNotification(String message, int duration) {
        // The duration is ignored here, while the platform's view keeps the tip up for the time
        // given.
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        message("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        message("success", message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        // The duration is ignored here, as with the tip above.
        showSuccessNotification(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("text", message);
        m.put("options", options);
        m.put("callBackId", listener == null ? null : listener.getCallBackId());
        list("confirms").add(m);
        if (listener != null) {
            confirmListeners.add(listener);
        }
    }

    /** The custom values the confirmations were shown with, by call back id: they come back with the answer. */
    private final Map<String, String> confirmCustomValues = new HashMap<>();

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, kd.bos.form.ConfirmTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps, String customValue) {
        showConfirm(message, options, listener);
        if (listener != null) {
            confirmCustomValues.put(listener.getCallBackId(), customValue);
        }
    }

    /** The custom value of the confirmation shown under this call back id; null where none was given. */
    public String getConfirmCustomValue(String callBackId) {
        return confirmCustomValues.get(callBackId);
    }

    /** The listener of the confirmation shown under this call back id; null where none was. */
    public ConfirmCallBackListener getConfirmListener(String callBackId) {
        for (ConfirmCallBackListener l : confirmListeners) {
            if (callBackId.equals(l.getCallBackId())) {
                return l;
            }
        }
        return null;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        parameter.setParentPageId(pageId);
        // The form is only recorded here, while the platform's view opens it on the client.
        list("forms").add(parameter);
    }

    /** The form shown with a close call back of this action id; null where none was. */
    public FormShowParameter getShownForm(String actionId) {
        for (Object o : list("forms")) {
            CloseCallBack cb = ((FormShowParameter) o).getCloseCallBack();
            if (cb != null && actionId.equals(cb.getActionId())) {
                return (FormShowParameter) o;
            }
        }
        return null;
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public void close() {
        // Closing only sets a flag here, while the platform's view closes the page on the client.
        closed = true;
    }

    @Override
    public void openUrl(String url) {
        list("urls").add(url);
    }

    @Override
    public void addClientCallBack(String name, int milliseconds) {
        // Only the name is recorded here: the delay is ignored and no call back follows, while on
        // the platform the client calls the form back after the delay.
        list("clientCallBacks").add(name);
    }

    @Override
    public Object getActionResult() {
        return new ArrayList<>();
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        return invokeOperation(operationKey, OperateOption.create());
    }

    /**
     * Runs a form operation: beforeDoOperation (a plug-in may cancel), the operation on the form's bill (or the selected
     * rows' bills of a list) with the operation's plug-ins and validators, then afterDoOperation with the result.
     */
    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        FormOperate operate = Operations.formOperate(operationKey, this);
        operate.setOption(option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeDoOperation(before);
            if (before.isCancel()) {
                break;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", operationKey);
        list("operations").add(m);
        if (before.isCancel()) {
            m.put("cancelled", before.getCancelMessage() == null ? true : before.getCancelMessage());
            return null;
        }
        OperationResult result = Operations.execute(operationKey, getEntityId(), operationBills(), option, this);
        m.put("result", result);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operationKey, result);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.afterDoOperation(after);
        }
        return result;
    }

    /** The bills an operation of the view runs on: the form's own bill. */
    protected Object[] operationBills() {
        return model == null ? new Object[0] : new Object[] {model.getDataEntity(true)};
    }

    /** Tells the plug-ins that a form it showed has closed (those of the call back's plug-in, else all). */
    public void closedCallBack(CloseCallBack callBack, String actionId, Object data) {
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, actionId, data);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (callBack == null || callBack.getPlugin() == null && (callBack.getClassName() == null
                    || callBack.getClassName().equals(p.getClass().getName())) || callBack.getPlugin() == p) {
                p.closedCallBack(e);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return (T) services.get(type);
    }

    @Override
    public <T> void addService(Class<T> type, T service) {
        services.put(type, service);
    }

    /** The channel to the client: the actions and control method calls it is given, in the view's record. */
    private final class ClientProxy implements IClientViewProxy {

        @Override
        public void addAction(String actionName, Object param) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("action", actionName);
            m.put("param", param);
            list("clientActions").add(m);
        }

        @Override
        public void invokeControlMethod(String key, String methodName, Object... args) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("control", key);
            m.put("method", methodName);
            m.put("args", Arrays.asList(args));
            list("clientActions").add(m);
        }
    }

    /** The page cache: texts by key, kept with the view. */
    private final class PageCache implements IPageCache {

        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            if (value == null) {
                cache.remove(key);
            } else {
                cache.put(key, value);
            }
        }

        @Override
        public void put(Map<String, String> values) {
            values.forEach(this::put);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }

        @Override
        public Map<String, String> getAll() {
            return new LinkedHashMap<>(cache);
        }

        @Override
        public String getPageId() {
            return pageId;
        }
    }

    /** The view's controller: reloads the bill from the store; runs a close call back. */
    private final class Controller implements IFormController {

        @Override
        public void loadData() {
            DynamicObject bill = model == null ? null : model.getDataEntity();
            DynamicObject stored = bill == null || bill.getPkValue() == null ? null
                    : BusinessDataServiceHelper.loadSingle(bill.getPkValue(), getEntityId());
            if (stored != null && model instanceof kd.bos.mvc.bill.BillModel) {
                ((kd.bos.mvc.bill.BillModel) model).setDataEntity(stored);
            }
        }

        @Override
        public void formClosedCallBack(CloseCallBackWraper wraper) {
            if (!wraper.isCheckReturnData() || wraper.getReturnData() != null) {
                closedCallBack(wraper.getCloseCallBack(), wraper.getCloseCallBack().getActionId(),
                        wraper.getReturnData());
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.asList(getEntityId(), pageId);
    }
}
