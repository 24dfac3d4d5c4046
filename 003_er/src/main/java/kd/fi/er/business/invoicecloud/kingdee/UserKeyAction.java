/*
 * Requests a user key for the invoice cloud mini-program. The timestamp and random value are
 * generated once, at construction, so every execute() on the same instance sends the same pair.
 * execute() loads the company configuration, by organisation id when one was given and otherwise
 * by tax number, then fills in the tax number from that configuration if it is missing. It signs
 * the request with an MD5 digest and posts the parameters to the user-key URL built from the
 * inherited token.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.action.AbstractAction;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;
import kd.fi.er.common.utils.MD5;

import org.apache.commons.lang3.StringUtils;

/**
 * @filename UserKeyAction.java
 * @description 获取发票云小程序userKey
 * 
 */
public class UserKeyAction extends AbstractAction {

	private Log logger = LogFactory.getLog(UserKeyAction.class);
	
	private String taxRegNum; // 企业税号
	private String userId; // 用户主键
	private String timestamp; // 时间戳
	private String random; // 随机数
	private String bxdKey;//单据唯一标识
	
	private Long orgId;
	
	@Deprecated
	public UserKeyAction(String taxRegNum, String userId, String bxdKey) {
		this.taxRegNum = taxRegNum;
		this.userId = userId;
		// 毫秒级时间戳
		timestamp = genTimestamp();
		// 随机数
		random = genRandom();
		
		this.bxdKey = bxdKey;
	}
	
	public UserKeyAction(Long orgId, String userId, String bxdKey) {
		this.orgId = orgId;
		this.userId = userId;
		// 毫秒级时间戳
		timestamp = genTimestamp();
		// 随机数
		random = genRandom();
		
		this.bxdKey = bxdKey;
	}
	
	@Override
	public String execute() {
		// An organisation id takes precedence; the tax-number path throws KDBizException when no
		// enabled configuration exists.
		InvoiceCloudCfgBO config = (orgId != null) ? KingdeeInvoiceCloudConfig.getConfig(orgId)
				: KingdeeInvoiceCloudConfig.getConfig(taxRegNum);
		logger.info("InvoiceCloudCfgBO : " + config);
		
		String client_id = config.getClientId(); // 应用KEY
		String client_secret = config.getClientSecret(); // 应用密钥
		String ticketParam = config.genTicketParam();
		String firmName = config.getFirmname();
		
		// This must run before the parameters and signature are built, or an instance created by
		// organisation id would send and sign an empty tax number.
		if(StringUtils.isEmpty(taxRegNum)){
			this.taxRegNum = config.getTaxRegnum();
		}
		// 参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", timestamp);
		params.put("clientId", client_id);
		params.put("tin", taxRegNum);
		// The signature covers, in this exact order, the client id, client secret, tax number,
		// user id and timestamp; changing the order or any value changes the MD5 digest.
		String rawSign = client_id + client_secret + taxRegNum + userId + timestamp;
		params.put("sign", MD5.md5crypt(rawSign));
		params.put("cid", userId);
		params.put("ticketParam", ticketParam);
		params.put("random", random);
		params.put("bxd_key", bxdKey);//单据唯一标识
		params.put("ghf_mc", firmName);//购货方名称
		String url = AllInvoiceUrl.userKeyAction(token);
		
		return doPost(url, params);
	}
	
	@Override
	public String desc() {
        return ResManager.loadKDString("获取小程序userKey", "UserKeyAction_0", "fi-er-business",
				new Object[0]);
	}
	
	/**
	 * Milliseconds since the epoch, as a decimal string.
	 */
	public static String genTimestamp() {
		return String.valueOf(new Date().getTime());
	}

	/**
	 * Uses SecureRandom's nextDouble, so the value is a decimal string in the range [0, 1).
	 */
	public static String genRandom() {
		Random random = new SecureRandom();
		return String.valueOf(random.nextDouble());
	}
	
}
