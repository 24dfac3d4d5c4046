package kd.fi.er.formplugin.pool.mobile;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;

/**
 * 移动端打开动态表单页面
 */
public class OpenFormUtil {

    /**
     * 打开移动端动态表单; the custom parameters (if any) go with the page, and its return data comes
     * back through the close callback.
     */
    public static void openMobileDynamicPage(IFormView view, String caption, String formId, ShowType showType,
                                             Map<String, Object> customParams, CloseCallBack callBack) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCaption(caption);
        showParameter.getOpenStyle().setShowType(showType);
        // A null map or callback leaves the parameter's default. Without a callback, the caller
        // never receives the page's return data.
        if (customParams != null) {
            showParameter.setCustomParams(customParams);
        }
        if (callBack != null) {
            showParameter.setCloseCallBack(callBack);
        }
        view.showForm(showParameter);
    }
}
