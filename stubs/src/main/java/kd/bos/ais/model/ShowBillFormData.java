// Stand-in for the platform's ShowBillFormData: what a chat client needs to open a bill (app, form, primary key).
package kd.bos.ais.model;

import java.io.Serializable;

public class ShowBillFormData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    private String formId;

    private Object pkId;

    public ShowBillFormData() {
    }

    public ShowBillFormData(String appId, String formId, Object pkId) {
        this.appId = appId;
        this.formId = formId;
        this.pkId = pkId;
    }

    public String getAppId() {
        return appId;
    }

    public String getFormId() {
        return formId;
    }

    public Object getPkId() {
        return pkId;
    }
}
