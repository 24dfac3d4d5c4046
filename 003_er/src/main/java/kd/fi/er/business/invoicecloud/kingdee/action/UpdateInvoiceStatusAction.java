/*
 * Sends an invoice-status update to the invoice service. execute builds a parameter map from the
 * fields set by a constructor, posts it to the update URL and returns what doPost returns, while
 * desc gives a localized text summary.
 */
package kd.fi.er.business.invoicecloud.kingdee.action;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;

public class UpdateInvoiceStatusAction extends AbstractAction {
	private InvoiceStatusEnum invoiceStatus;
	private String billno;
	private String serialNo;
	private String ticketParam;
	private String bxdKey;

	/**
	 * Uses bxdKey as the bill number too, so the request's billNumber and bxd_key carry the same
	 * value.
	 */
	@Deprecated
	public UpdateInvoiceStatusAction(InvoiceStatusEnum invoiceStatus, String bxdKey, String serialNo,
			String ticketParam) {
		this.invoiceStatus = invoiceStatus;
		this.billno = bxdKey;
		this.serialNo = serialNo;
		this.ticketParam = ticketParam;
		this.bxdKey = bxdKey;

	}

	/**
	 * billNumber fills the request's billNumber, kept apart from bxdKey, which goes out as
	 * bxd_key.
	 */
	public UpdateInvoiceStatusAction(InvoiceStatusEnum invoiceStatus, String bxdKey, String serialNo,
			String ticketParam, String billNumber) {
		this.invoiceStatus = invoiceStatus;
		this.billno = billNumber;
		this.serialNo = serialNo;
		this.ticketParam = ticketParam;
		this.bxdKey = bxdKey;

	}

	@Override
	public String execute() {
		// The URL depends on token, which this class never sets.
		String url = AllInvoiceUrl.updateInvoiceStatus(token);

		Map<String, Object> params = new HashMap<>();
		params.put("billNumber", billno);
		// invoiceStatus must not be null, since getValue is called on it.
		params.put("invoiceStatus", invoiceStatus.getValue());// 发票状态
		params.put("invoiceData", serialNo);// 选中发票号码
		params.put("ticketParam", ticketParam);
		params.put("bxd_key", bxdKey);

		return doPost(url, params);
	}

	@Override
	public String desc() {
		String fmt = ResManager.loadKDString("更新发票状态：{invoiceStatus:%1$s, billno:%2$s, serialNo: %3$s}",
				"UpdateInvoiceStatusAction_1", "fi-er-business", new Object[0]);
		// The enum itself is formatted here, not its getValue code.
		return String.format(fmt, this.invoiceStatus, this.billno, this.serialNo);
	}

}
