/*
 * Returns an HTML iframe snippet at full width, whatever the parameter map holds, whose source is
 * invoicecloud/ws.html appended to the current request's full client context path.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.fi.er.business.externalsystem.IExternalInvoke;

public class InvoiceCloudMobileUrlBuilder implements IExternalInvoke {

    @Override
    public String getUrl(Map<String, Object> paramMap) {
        RequestContext requestContext = RequestContext.get();
        String clientFullContextPath = requestContext.getClientFullContextPath();
        String url = clientFullContextPath + "invoicecloud/ws.html";
        return "<iframe style='width:100%;' src='" + url + "' ></iframe>";
    }

}
