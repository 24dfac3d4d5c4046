/*
 * Supplies the unaudit operation's hooks for BillOpPlugin: the target invoice status is submitted,
 * and the operation description is a localized string.
 */
package kd.fi.er.opplugin.invoicecloud.kingdee;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;

/**
 * 反审核
 */
public class BillUnAuditPlugin extends BillOpPlugin {
    @Override
    protected InvoiceStatusEnum getTargetStatus() {
        return InvoiceStatusEnum.submitted;
    }

	@Override
	protected String getOpDesc() {
		return ResManager.loadKDString("反审核", "BillUnAuditPlugin_0", "fi-er-opplugin");
	}
}
