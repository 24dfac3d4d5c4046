/*
 * Supplies the not-approved operation's hooks for BillSavePlugin: the target invoice status
 * depends on a standard configuration switch, and the operation description is a localized string.
 */
package kd.fi.er.opplugin.invoicecloud.kingdee;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;
import kd.fi.er.business.utils.ErStdConfig;

/**
 * 审核不通过操作的插件
 */
public class BillUnSubmitPlugin extends BillSavePlugin {


    @Override
    protected InvoiceStatusEnum getTargetStatus() {
        // The configuration switch decides whether a rejected bill's target status is unused
        // rather than submitted.
        if (ErStdConfig.isSetInvoiceStatusUnusedWhenUnsubmit()) {
            return InvoiceStatusEnum.unused;
        } else {
            return InvoiceStatusEnum.submitted;
        }
    }

	@Override
	protected String getOpDesc() {
		return ResManager.loadKDString("审核不通过", "BillUnSubmitPlugin_0", "fi-er-opplugin");
	}


}
