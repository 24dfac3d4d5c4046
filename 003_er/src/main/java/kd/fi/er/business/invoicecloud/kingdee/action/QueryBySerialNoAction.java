/*
 * Invoice-cloud action that queries invoice details by serial number. The serial number is fixed
 * at construction, and the buyer tax number, company name, bill key and org are set afterwards.
 * execute builds the query URL from the inherited token, posts the parameters through the
 * inherited doPost and returns its reply text. desc gives a localized one-line summary of the
 * request.
 */
package kd.fi.er.business.invoicecloud.kingdee.action;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;

/**
 * 按发票流水号查询发票详情
 */
public class QueryBySerialNoAction extends AbstractAction {

	/**
	 * 发票流水号，多个用逗号分隔
	 */
	private String serialNo;

	/**
	 * 购方税号
	 */
	private String taxNo;

	/**
	 * 购方名称
	 */
	private String companyName;

	/**
	 * 单据在发票云的主键
	 */
	private String bxdKey;

	/**
	 * 发票云组织
	 */
	private Long invoiceOrgId;

	public QueryBySerialNoAction(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setBxdKey(String bxdKey) {
		this.bxdKey = bxdKey;
	}

	public void setInvoiceOrgId(Long invoiceOrgId) {
		this.invoiceOrgId = invoiceOrgId;
	}

	@Override
	public String execute() {
		String url = AllInvoiceUrl.queryInvoice(token);
		Map<String, Object> param = new HashMap<>();
		param.put("serialNo", serialNo);
		param.put("taxNo", taxNo);
		param.put("companyName", companyName);
		// The bill key is sent under the name bxd_key; invoiceOrgId is never sent and appears only
		// in desc.
		param.put("bxd_key", bxdKey);
		return doPost(url, param);
	}

	@Override
	public String desc() {
		String fmt = ResManager.loadKDString("按流水号查询发票：{serialNo:%1$s, taxNo:%2$s, invoiceOrgId:%3$s}",
				"QueryBySerialNoAction_0", "fi-er-business", new Object[0]);
		// The placeholders are positional, so the argument order must stay serial number, tax
		// number, org.
		return String.format(fmt, this.serialNo, this.taxNo, this.invoiceOrgId);
	}
}
