/*
 * Requests an access token. It looks up client id and secret by org id, or by tax registration
 * number when no org id was given, signs them with a timestamp and posts client_id, sign and
 * timestamp. The raw response text is returned unparsed.
 */
package kd.fi.er.business.invoicecloud.kingdee.action;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;
import kd.fi.er.common.utils.MD5;

/**
 * 财务云与发票云互通 获取token
 */
public class TokenAction implements Action {
	/**
	 * Captured when the object is built, not on each execute, so repeated calls on one instance
	 * reuse the same timestamp and signature.
	 */
	private long timestamp = new Date().getTime();
	private String taxRegNum;
	private Long orgId;

	@Deprecated
	public TokenAction(String taxRegNum) {
		this.taxRegNum = taxRegNum;
	}

	public TokenAction(Long orgId) {
		this.orgId = orgId;
	}

	@Override
	public String execute() {
		InvoiceCloudCfgBO config;
		if (orgId != null) {
			config = KingdeeInvoiceCloudConfig.getConfig(orgId);
		} else {
			config = KingdeeInvoiceCloudConfig.getConfig(taxRegNum);
		}
		String client_id = config.getClientId();
		String client_secret = config.getClientSecret();
		String url = AllInvoiceUrl.tokenAction();
		// The signature is the MD5 of id, secret and timestamp joined as text: id "a", secret "b"
		// and timestamp 123 give "ab123". Only the digest is posted, not the secret.
		String raw_sign = client_id + client_secret + timestamp;
		String sign = MD5.md5crypt(raw_sign);
		Map m = new HashMap();
		m.put("client_id", client_id);
		m.put("sign", sign);
		m.put("timestamp", timestamp);

		String raw_response = doPost(url, m);

		return raw_response;
	}

	@Override
	public String desc() {
		return ResManager.loadKDString("获取token", "TokenAction_0", "fi-er-business", new Object[0]);
	}

}
