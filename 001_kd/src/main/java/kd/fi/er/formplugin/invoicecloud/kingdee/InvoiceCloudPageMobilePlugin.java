/*
 * Mobile page that embeds another page. After new data is created it reads the url custom
 * parameter. When that URL passes isWebUrl, an iframe pointing at it is written into the htmlap
 * control; otherwise an error is shown.
 */
package kd.fi.er.formplugin.invoicecloud.kingdee;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Html;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * @ClassName InvoiceCloudPageMobilePlugin
 * @Description 移动端发票页面
 *
 */
public class InvoiceCloudPageMobilePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String url;
        if ((url = (String)customParams.get("url")) != null && isWebUrl(url)) {
            Html htmlap = (Html)this.getControl("htmlap");
            String htmlContent = "<iframe id='invoicepageframe' style='width:100%;border:0px;' src='"
                    + StringEscapeUtils.escapeHtml4(url).replace("'", "&#39;") + "' ></iframe>";
            htmlap.setConent(htmlContent);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("父页面没有传递url参数过来, 无法展示新页面", "InvoiceCloudPageMobilePlugin_0", "fi-er-formplugin", new Object[0]));
        }
    }

    private static boolean isWebUrl(String url) {
        int colon = url.indexOf(':');
        if (colon < 0) {
            return true;
        }
        String prefix = url.substring(0, colon).replaceAll("[\\x00-\\x20]", "");
        if (prefix.indexOf('/') >= 0 || prefix.indexOf('?') >= 0 || prefix.indexOf('#') >= 0) {
            return true;
        }
        return "http".equalsIgnoreCase(prefix) || "https".equalsIgnoreCase(prefix);
    }

}
