/*
 * Defines an HTTP call to the invoice cloud: execute builds and sends the request, desc labels it,
 * and doPost posts the params serialised as JSON.
 */
package kd.fi.er.business.invoicecloud.kingdee.action;

import java.util.Map;

import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.common.utils.Er;

public interface Action {
	String execute();

	String desc();

	default String doPost(String url, Map params) {
		// The config flag selects the certificate-checking helper. Otherwise the no-verify helper
		// is used, and it also receives desc() as its first argument.
		if (KingdeeInvoiceCloudConfig.checkHttpsCertificate()) {
			return HttpServiceHelper.doPost_returnOriginResponse(url, Er.objToJson(params));
		} else {
			return HttpServiceHelper.doPost_noVerify(desc(), url, null, Er.objToJson(params));
		}
	}
}
