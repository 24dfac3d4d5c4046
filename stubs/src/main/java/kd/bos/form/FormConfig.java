// Stand-in for the platform's FormConfig: the settings of a form from its metadata (caption, model type, how it
// shows).
package kd.bos.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String formId;
    private final LocaleString caption;
    private final String modelType;
    private final ShowType showType;

    /** modelType: the kind of model of the form, e.g. "bill" (a PC bill) or "mobilebill". */
    public FormConfig(String formId, LocaleString caption, String modelType, ShowType showType) {
        this.formId = formId;
        this.caption = caption;
        this.modelType = modelType;
        this.showType = showType;
    }

    public String getFormId() {
        return formId;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public String getModelType() {
        return modelType;
    }

    public ShowType getShowType() {
        return showType;
    }

    /** Whether the form is a mobile one. */
    public boolean isMobile() {
        return modelType != null && modelType.toLowerCase().startsWith("mobile");
    }
}
