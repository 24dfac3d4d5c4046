/*
 * Describes a page to open and turns that description into a platform show parameter. A numeric
 * formType code drives the defaults. getShowType, getTemplateId and getTargetKey each derive a
 * value from it on first read and keep it, unless one was set explicitly. getFormShowParameter
 * picks the parameter class from the same code and fills it from those getters, the custom
 * parameters and the dialog size. Boolean getters treat an unset value as false.
 */
package kd.fi.er.model;

import java.io.Serializable;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.report.ReportShowParameter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class FormModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 单据唯一标识formId
     */
    private String formId;

    /**
     * 标题
     */
    private String formName;

    /**
     * 打开模式：（0 列表 1表单 2单据 3报表）
     */
    private String formType;

    /**
     * 是否需要回调
     */
    private Boolean callBack;

    /**
     * 自定义参数，无关是否回调callBack
     */
    private Map<String, Object> customParam;

    /**
     * 打开类型
     */
    private ShowType showType;

    /**
     * 模板
     */
    private String templateId;

    /**
     * 是否查找
     */
    private Boolean lookup;

    /**
     * 参数对象
     */
    private FormShowParameter formShowParameter;

    /**
     * 打开容器标识
     */
    private String targetKey;

    /**
     * 列表过滤条件
     */
    private ListFilterParameter listFilterParameter;

    /**
     * 是否关闭当前页面
     */
    private Boolean closeCurrentPage;

    /**
     * 对话框显示对话框宽度
     */
    private int width = Integer.MIN_VALUE;

    /**
     * 对话框显示对话框高度
     */
    private int height = Integer.MIN_VALUE;

    /**
     * 是否显示标题
     */
    private boolean showTitle = true;

    /**
     * Defaults callBack to false and leaves customParam null.
     */
    public FormModel(String formId, String formName, String formType) {
        this(formId, formName, formType, false);
    }

    public FormModel(String formId, String formName, String formType, boolean callBack) {
        this(formId, formName, formType, callBack, null);
    }

    /**
     * customParam is stored by reference, so later changes to the map show up in every parameter
     * built afterwards.
     */
    public FormModel(String formId, String formName, String formType, boolean callBack, Map<String, Object> customParam) {
        this.formId = formId;
        this.formName = formName;
        this.formType = formType;
        this.callBack = callBack;
        this.customParam = customParam;
    }

    @KSMethod
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    @KSMethod
    public Boolean getCallBack() {
        // An unset callBack reads as false, so callers never get null.
        if (callBack == null) {
            return Boolean.FALSE;
        }
        return callBack;
    }

    public void setCallBack(Boolean callBack) {
        this.callBack = callBack;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }

    public ShowType getShowType() {
        // The derived value is stored, so later changes to formType do not alter it unless
        // setShowType resets it.
        if (showType == null) {
            // Codes 14 and 15 open modal; 0 to 3, 7 and 9 in a new main tab; 4 to 6, 8 and 10
            // floating; 11 and 12 in a new window. Other codes leave showType null, and a null
            // formType makes the switch throw NullPointerException.
            switch (formType) {
                case "14":
                case "15":
                    showType = ShowType.Modal;
                    break;
                case "0":
                case "1":
                case "2":
                case "3":
                case "7":
                case "9":
                    showType = ShowType.MainNewTabPage;
                    break;
                case "5":
                case "6":
                case "8":
                case "10":
                case "4":
                    showType = ShowType.Floating;
                    break;
                case "11":
                case "12":
                    showType = ShowType.NewWindow;
                    break;
            }
        }
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTemplateId() {
        if (templateId == null) {
            // Only list-style codes get a template: 0 gives bos_list, 9 bos_treelist, 10
            // er_basetemplate, 4 and 12 er_billtemplate. Other codes keep null and are re-examined
            // on each call.
            switch (formType) {
                case "0":
                    templateId = "bos_list";
                    break;
                case "9":
                    templateId = "bos_treelist";
                    break;
                case "10":
                    templateId = "er_basetemplate";
                    break;
                case "4":
                case "12":
                    templateId = "er_billtemplate";
                    break;
            }
        }
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Lookup is forwarded only to list parameters.
     */
    public Boolean getLookup() {
        if (lookup == null) {
            return Boolean.FALSE;
        }
        return lookup;
    }

    public void setLookup(Boolean lookup) {
        this.lookup = lookup;
    }

    @KSMethod
    public FormShowParameter getFormShowParameter() {

        // Each listed code builds a fresh parameter. For a code not listed the field keeps its
        // earlier value, so the first call needs one of these codes.
        switch (formType) {
            case "0":
            case "9":
                formShowParameter = new ListShowParameter();
                break;
            case "6":
                formShowParameter = new MobileBillShowParameter();
                break;
            case "4":
            case "10":
            case "12":
                formShowParameter = new MobileListShowParameter();
                break;
            case "2":
                formShowParameter = new BillShowParameter();
                break;
            case "3":
                formShowParameter = new ReportShowParameter();
                break;
            case "5":
            case "11":
            case "13":
            case "15":
                formShowParameter = new MobileFormShowParameter();
                break;
            case "7":
                formShowParameter = new BaseShowParameter();
                break;
            case "8":
                formShowParameter = new MobileBaseShowParameter();
                break;
            case "1":
            case "14":
                formShowParameter = new FormShowParameter();
                break;

        }

        // For lists the template becomes the form and the bill goes in as the bill form id: code 0
        // with formId x opens bos_list listing x, with lookup and filter applied. Other kinds take
        // formId directly.
        if (formShowParameter instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
            listShowParameter.setBillFormId(getFormId());
            listShowParameter.setFormId(getTemplateId());
            listShowParameter.setLookUp(getLookup());
            listShowParameter.setListFilterParameter(getListFilterParameter());
        } else {
            formShowParameter.setFormId(getFormId());
        }
        formShowParameter.getOpenStyle().setShowType(getShowType());
        formShowParameter.getOpenStyle().setTargetKey(getTargetKey());
        formShowParameter.setCaption(getFormName());
        // Custom parameters are merged into the parameter's own map, overwriting entries with
        // equal keys.
        if (getCustomParam() != null) {
            formShowParameter.getCustomParams().putAll(getCustomParam());
        }
        formShowParameter.getOpenStyle().setShowType(getShowType());
        // Integer.MIN_VALUE marks an unset size, and an inline style is applied only when both
        // sizes are set: width 800 and height 600 become the strings "800" and "600".
        if (width > Integer.MIN_VALUE && height > Integer.MIN_VALUE) {
            StyleCss inlineStyleCss = new StyleCss();
            inlineStyleCss.setWidth(String.valueOf(width));
            inlineStyleCss.setHeight(String.valueOf(height));
            formShowParameter.getOpenStyle().setInlineStyleCss(inlineStyleCss);
        }
        formShowParameter.setShowTitle(showTitle);
        return formShowParameter;
    }

    public String getTargetKey() {
        // Codes 0 to 3, 7 and 9, the same ones opened in a new main tab, target the _submaintab_
        // container. Others stay null unless set.
        if (targetKey == null) {
            switch (formType) {
                case "0":
                case "1":
                case "2":
                case "3":
                case "7":
                case "9":
                    targetKey = "_submaintab_";
                    break;
            }
        }
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    /**
     * Only list parameters receive this filter.
     */
    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    /**
     * getFormShowParameter does not read this value, and an unset value reads as false.
     */
    public Boolean getCloseCurrentPage() {
        if (closeCurrentPage == null) {
            return Boolean.FALSE;
        }
        return closeCurrentPage;
    }

    public void setCloseCurrentPage(Boolean closeCurrentPage) {
        this.closeCurrentPage = closeCurrentPage;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Any value above Integer.MIN_VALUE counts as set, including zero or negatives.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * showTitle defaults to true and is copied onto each built parameter.
     */
    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
