/*
 * Posts batch number, eid and ticket parameter to the select-invoice URL, which is built from the
 * token, and returns the raw response text; setToken must have run before execute. desc fills the
 * three values into a localized label through the positional %1$s to %3$s placeholders, in the
 * same order the constructor takes them.
 */
package kd.fi.er.business.invoicecloud.kingdee.action;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;

/**
 * 费控与发票云互通 选择发票
 */
@Deprecated
public class SelectInvoiceAction extends AbstractAction {
	private String batchNumber;
	private String eid;
	private String ticketParam;

	public SelectInvoiceAction(String batchNumber, String eid, String ticketParam) {
		this.batchNumber = batchNumber;
		this.eid = eid;
		this.ticketParam = ticketParam;
	}

	@Override
	public String execute() {
		String url = AllInvoiceUrl.selectInvoiceAction(token);
		Map param = new HashMap<>();
		param.put("batchNumber", batchNumber);
		param.put("eid", eid);
		param.put("ticketParam", ticketParam);
		return doPost(url, param);
	}

	@Override
	public String desc() {
		String fmt = ResManager.loadKDString("查询选择的发票：{batchNumber:%1$s, eid:%2$s, ticketParam:%3$s}",
				"SelectInvoiceAction_1", "fi-er-business", new Object[0]);
		return String.format(fmt, this.batchNumber, this.eid, this.ticketParam);
	}
}
