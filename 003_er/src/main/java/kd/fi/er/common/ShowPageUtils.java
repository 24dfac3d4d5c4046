/*
 * Opens forms, lists and bills from a form plugin's view, using either a FormModel or a loosely
 * typed parameter Map. The Map routes for plain and mobile forms go through toFormModel and then
 * through the private four-argument showPage. That method sets an app id and a close callback,
 * shows the form, and may close the current page. The mobile list, web form and web list routes
 * build a platform show parameter directly and share applyCommon. Map values are cast without
 * checks, so a wrong type under a key fails with ClassCastException. A pair of helpers passes the
 * parent page's operation status to a child page through a custom parameter.
 */
package kd.fi.er.common;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.fi.er.model.FormModel;

/**
 * 打开页面的公共方法。
 * 用参数 Map 打开时可用的 key：formId、formName、formType（见 FormModel，默认 "1" 动态表单）、showType、
 * needCallBack（关闭时回调当前插件，回调标识为 formId）、customParam、templateId、appId
 */
public class ShowPageUtils {

    /**
     * 传给子页面的父页面状态
     */
    public static final String PARENT_FORM_STATUS = "parentFormStatus";

    private ShowPageUtils() {
    }

    /**
     * 按页面模型打开页面，需要回调时回调当前插件（回调标识为 formId）
     */
    public static void showPage(FormModel formModel, AbstractFormPlugin formPlugin) {
        // The callback targets the calling plugin and uses the form id as its action id. The
        // plugin's close handler can then tell which child closed by comparing against that id.
        CloseCallBack callBack = formModel.getCallBack() ? new CloseCallBack(formPlugin, formModel.getFormId()) : null;
        showPage(formModel, formPlugin, callBack);
    }

    /**
     * 按页面模型打开页面，关闭时按给定的回调
     */
    public static void showPage(FormModel formModel, AbstractFormPlugin formPlugin, CloseCallBack callBack) {
        // A null app id means the private overload leaves any app id already set on the model's
        // show parameter.
        showPage(formModel, formPlugin, callBack, null);
    }

    private static void showPage(FormModel formModel, AbstractFormPlugin formPlugin, CloseCallBack callBack,
            String appId) {
        // The app id and the callback are applied only when they are non-null. Null arguments
        // therefore never clear values that the model already put on the parameter.
        FormShowParameter parameter = formModel.getFormShowParameter();
        if (appId != null) {
            parameter.setAppId(appId);
        }
        if (callBack != null) {
            parameter.setCloseCallBack(callBack);
        }
        IFormView view = formPlugin.getView();
        view.showForm(parameter);
        // The current view is closed only after showForm has been called, so the new page is
        // requested while the caller's view is still open.
        if (formModel.getCloseCurrentPage()) {
            view.close();
        }
    }

    /**
     * 按参数 Map 打开页面
     */
    public static void showPage(Map<String, Object> params, AbstractFormPlugin formPlugin) {
        // "1" is the default form type on this route; showMobileForm passes "5" instead. A
        // formType key in the map overrides either default.
        showPage(toFormModel(params, "1"), formPlugin, params);
    }

    private static void showPage(FormModel formModel, AbstractFormPlugin formPlugin, Map<String, Object> params) {
        CloseCallBack callBack = formModel.getCallBack() ? new CloseCallBack(formPlugin, formModel.getFormId()) : null;
        // On this route, the app id is read only here from the map, and the value must be a
        // String.
        showPage(formModel, formPlugin, callBack, (String) params.get("appId"));
    }

    /**
     * 打开移动端动态表单
     */
    public static void showMobileForm(Map<String, Object> params, AbstractFormPlugin formPlugin) {
        FormModel formModel = toFormModel(params, "5");
        // This replaces any showType set in toFormModel. It uses the map's showType when present,
        // otherwise Floating.
        formModel.setShowType((ShowType) params.getOrDefault("showType", ShowType.Floating));
        showPage(formModel, formPlugin, params);
    }

    /**
     * 打开移动端单据列表，formId 为单据，templateId 为列表模板
     */
    public static void showMobileBillList(Map<String, Object> params, AbstractFormPlugin formPlugin) {
        MobileListShowParameter parameter = new MobileListShowParameter();
        parameter.setBillFormId((String) params.get("formId"));
        // The bill id goes to setBillFormId and the list template to setFormId. With no templateId
        // key, setFormId receives null, whereas showWebList falls back to bos_list.
        parameter.setFormId((String) params.get("templateId"));
        parameter.getOpenStyle().setShowType((ShowType) params.getOrDefault("showType", ShowType.Floating));
        applyCommon(parameter, params, formPlugin);
        // applyCommon runs before showForm, so the caption, custom params and callback are already
        // on the parameter when it is shown.
        formPlugin.getView().showForm(parameter);
    }

    /**
     * 打开 PC 端动态表单
     */
    public static void showWebForm(Map<String, Object> params, AbstractFormPlugin formPlugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) params.get("formId"));
        // PC forms default to a new main tab, while the mobile routes default to Floating.
        parameter.getOpenStyle().setShowType((ShowType) params.getOrDefault("showType", ShowType.MainNewTabPage));
        applyCommon(parameter, params, formPlugin);
        formPlugin.getView().showForm(parameter);
    }

    /**
     * 打开 PC 端单据列表，formId 为单据，templateId 为列表模板（默认 bos_list）
     */
    public static void showWebList(Map<String, Object> params, AbstractFormPlugin formPlugin) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId((String) params.get("formId"));
        parameter.setFormId((String) params.getOrDefault("templateId", "bos_list"));
        parameter.getOpenStyle().setShowType((ShowType) params.getOrDefault("showType", ShowType.MainNewTabPage));
        applyCommon(parameter, params, formPlugin);
        formPlugin.getView().showForm(parameter);
    }

    /**
     * 列表的打开参数
     *
     * @param templateFormId 列表模板
     * @param targetKey      显示的容器
     * @param billFormId     单据
     * @param customParams   自定义参数，可为空
     */
    public static ListShowParameter createListFormShowParameter(String templateFormId, String targetKey,
            String billFormId, ShowType showType, Map<String, Object> customParams) {
        // Unlike the Map routes, this sets no caption, app id or callback. It only returns the
        // parameter, so the caller must add those and show it.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(templateFormId);
        parameter.setBillFormId(billFormId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        // A null customParams is allowed and simply adds nothing.
        if (customParams != null) {
            parameter.getCustomParams().putAll(customParams);
        }
        return parameter;
    }

    /**
     * 以查看状态在新页签打开关联单据
     */
    public static void openLinkedForm(Object pkValue, String formId, IFormView view) {
        openLinkedForm(pkValue, formId, view, ShowType.MainNewTabPage, true);
    }

    /**
     * 打开关联单据
     *
     * @param isView 是否以查看状态打开
     */
    public static void openLinkedForm(Object pkValue, String formId, IFormView view, ShowType showType, boolean isView) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkValue);
        parameter.getOpenStyle().setShowType(showType);
        // The bill status and the operation status are always set as a pair: isView true gives
        // VIEW for both, and false gives EDIT for both.
        if (isView) {
            parameter.setBillStatus(BillOperationStatus.VIEW);
            parameter.setStatus(OperationStatus.VIEW);
        } else {
            parameter.setBillStatus(BillOperationStatus.EDIT);
            parameter.setStatus(OperationStatus.EDIT);
        }
        view.showForm(parameter);
    }

    /**
     * 把当前页面的状态传给要打开的子页面
     */
    public static void setFormStatusToCustomParam(Map<String, Object> customParams, IFormView view) {
        OperationStatus status = view.getFormShowParameter().getStatus();
        // A form opened with no status is passed on as EDIT, so the child page treats the parent
        // as editable.
        customParams.put(PARENT_FORM_STATUS, status == null ? OperationStatus.EDIT.name() : status.name());
    }

    /**
     * 移动端子页面：父页面是查看状态时子页面也是查看状态，不能修改
     */
    public static void setMobilePageFormStatus(IFormView view) {
        Object parentStatus = view.getFormShowParameter().getCustomParam(PARENT_FORM_STATUS);
        // Only the exact VIEW name locks the child; a missing key, EDIT or any other value leaves
        // it unchanged. The lock disables flexpanelap and hides btn_save and btn_delete by those
        // fixed control keys.
        if (OperationStatus.VIEW.name().equals(parentStatus)) {
            view.setStatus(OperationStatus.VIEW);
            view.setEnable(Boolean.FALSE, "flexpanelap");
            view.setVisible(Boolean.FALSE, "btn_save", "btn_delete");
        }
    }

    private static FormModel toFormModel(Map<String, Object> params, String defaultFormType) {
        String formType = (String) params.getOrDefault("formType", defaultFormType);
        // Only a Boolean TRUE turns the callback on. A missing key, false, or the string "true"
        // all mean no callback.
        boolean needCallBack = Boolean.TRUE.equals(params.get("needCallBack"));
        @SuppressWarnings("unchecked")
        Map<String, Object> customParam = (Map<String, Object>) params.get("customParam");
        FormModel formModel = new FormModel((String) params.get("formId"), (String) params.get("formName"), formType,
                needCallBack, customParam);
        // showType and templateId are set only when present, so FormModel keeps its own values for
        // keys the map lacks.
        if (params.get("showType") != null) {
            formModel.setShowType((ShowType) params.get("showType"));
        }
        if (params.get("templateId") != null) {
            formModel.setTemplateId((String) params.get("templateId"));
        }
        return formModel;
    }

    private static void applyCommon(FormShowParameter parameter, Map<String, Object> params,
            AbstractFormPlugin formPlugin) {
        // The caption and app id are set only when the map has them, so the target form's own
        // values remain otherwise.
        if (params.get("formName") != null) {
            parameter.setCaption((String) params.get("formName"));
        }
        if (params.get("appId") != null) {
            parameter.setAppId((String) params.get("appId"));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> customParam = (Map<String, Object>) params.get("customParam");
        if (customParam != null) {
            parameter.getCustomParams().putAll(customParam);
        }
        if (Boolean.TRUE.equals(params.get("needCallBack"))) {
            // This follows the same convention as the FormModel routes: the calling plugin is
            // called back with formId as the action id. For the list routes, that is the bill id,
            // not the template id.
            parameter.setCloseCallBack(new CloseCallBack(formPlugin, (String) params.get("formId")));
        }
    }
}
