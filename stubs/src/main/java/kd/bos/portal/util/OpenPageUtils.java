// Stand-in for the platform's OpenPageUtils: opens a page of an application's menu from a view.
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class OpenPageUtils {

    /**
     * Shows the menu's form in the view. params: "formnumber" (the form), "menuname" (its caption),
     * "customparameters" (the form's custom parameters), as the menu's settings give them.
     */
    @SuppressWarnings("unchecked")
    public static void openApp(String appId, String menuId, Map<String, Object> params, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) params.get("formnumber"));
        parameter.setCaption((String) params.get("menuname"));
        parameter.setAppId(appId);
        Object custom = params.get("customparameters");
        if (custom instanceof Map) {
            parameter.setCustomParams((Map<String, Object>) custom);
        }
        parameter.setCustomParam("menuId", menuId);
        view.showForm(parameter);
    }
}
