/*
 * Posts a bill number to the delete URL built from the token and returns the raw response text.
 * desc fills the same number into a localized label.
 */
package kd.fi.er.business.invoicecloud.kingdee.action;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;

public class DelAction extends AbstractAction {
	private String billno;

	public DelAction(String billno) {
		this.billno = billno;
	}

	@Override
	public String execute() {
		String url = AllInvoiceUrl.delAction(token);
		Map param = new HashMap<>();
		param.put("billNumber", billno);
		return doPost(url, param);
	}

	@Override
	public String desc() {
		String fmt = ResManager.loadKDString("删除单据关联发票：{billno:%s}", "DelAction_0",
				"fi-er-business", new Object[0]);
		return String.format(fmt, this.billno);
	}
}
