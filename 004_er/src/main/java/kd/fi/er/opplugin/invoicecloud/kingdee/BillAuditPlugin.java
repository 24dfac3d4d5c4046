package kd.fi.er.opplugin.invoicecloud.kingdee;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;

/**
 * 审核
 */
public class BillAuditPlugin extends BillOpPlugin {

    @Override
    protected InvoiceStatusEnum getTargetStatus() {
        // Audit moves the invoices on from submitted to audited.
        return InvoiceStatusEnum.audited;
    }

    /**
     * The text must stay "审核": BillOpPlugin matches it to first put the invoices in the save
     * status before the audited one.
     */
    @Override
    protected String getOpDesc() {
        // The text is loaded under key BillAuditPlugin_0. A different key or project would give
        // BillOpPlugin a text it may not match.
        return ResManager.loadKDString("审核", "BillAuditPlugin_0", "fi-er-opplugin");
    }
}
