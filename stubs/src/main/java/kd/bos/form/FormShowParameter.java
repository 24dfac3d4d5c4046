// Stand-in for the platform's FormShowParameter: what form to show, how, and with which custom parameters.
package kd.bos.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;

public class FormShowParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String formId;
    private String caption;
    private String pageId;
    private String parentPageId;
    private boolean showTitle = true;
    private OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private String appId;
    private String parentFormId;
    private boolean hasRight;
    private kd.bos.bill.OperationStatus status = kd.bos.bill.OperationStatus.ADDNEW;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    /** Whether the caller has checked the rights to open the form, so the host need not. */
    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public kd.bos.bill.OperationStatus getStatus() {
        return status;
    }

    public void setStatus(kd.bos.bill.OperationStatus status) {
        this.status = status;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    private CloseCallBack closeCallBack;
    private String rootPageId;
    private final List<String> custPlugins = new ArrayList<>();

    /** A parameter of the form named by "formId" in the map (a mobile one for a mobile form), its other entries as custom parameters. */
    public static FormShowParameter createFormShowParameter(Map<String, Object> param) {
        String formId = (String) param.get("formId");
        FormShowParameter parameter = FormMetadataCache.getFormConfig(formId).isMobile()
                ? new MobileFormShowParameter() : new FormShowParameter();
        parameter.setFormId(formId);
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            if (!"formId".equals(entry.getKey())) {
                parameter.setCustomParam(entry.getKey(), entry.getValue());
            }
        }
        return parameter;
    }

    public FormConfig getFormConfig() {
        return FormMetadataCache.getFormConfig(formId);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /** The page of the main window the form opens in (its own page where none is set). */
    public String getRootPageId() {
        return rootPageId != null ? rootPageId : pageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    /** Adds a plug-in (by class name) to the form for this opening. */
    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    public List<String> getCustPlugins() {
        return custPlugins;
    }

    /** How the stand-in's view runtime makes a view for a parameter (registered by that runtime). */
    private static volatile java.util.function.Function<FormShowParameter, IFormView> viewFactory;

    public static void setViewFactory(java.util.function.Function<FormShowParameter, IFormView> factory) {
        viewFactory = factory;
    }

    /** A new view of the form, not shown on any client (for web API and background use); call initialize next. */
    public IFormView createViewForWebApi() {
        java.util.function.Function<FormShowParameter, IFormView> factory = viewFactory;
        // Unlike the platform, this stub can make no view until a view runtime has registered its
        // factory, and throws before then.
        if (factory == null) {
            throw new IllegalStateException("no view runtime registered (FormShowParameter.setViewFactory)");
        }
        return factory.apply(this);
    }
}
