/*
 * Carries what is needed to open a bill form: the form id, a caption, a show type, and a map of
 * custom parameters for the opened form. Every field is a plain get/set property except the map,
 * which is filled one key at a time.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.model;

import java.util.HashMap;
import java.util.Map;
import kd.bos.form.ShowType;

/**
 * 快速报销打开单据的参数：单据、标题、打开方式和传给单据的自定义参数
 */
public class BuildBillParam {

    /**
     * 单据
     */
    private String formId;

    /**
     * 标题
     */
    private String caption;

    /**
     * 打开方式
     */
    private ShowType showType;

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

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    /**
     * 传给单据的自定义参数
     */
    private Map<String, Object> customParam = new HashMap<>();

    /**
     * Returns the live map, not a copy, so changes made through it reach the same entries that
     * putCustomParam writes.
     */
    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    /**
     * A repeated key overwrites the earlier value, and HashMap also accepts a null key or value.
     */
    public void putCustomParam(String key, Object value) {
        customParam.put(key, value);
    }

}
