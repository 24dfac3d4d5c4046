/*
 * Mobile variant of the reimbursement invoice-import plugin. It overrides only the visibility of
 * the invoice attachment panel. That visibility is decided from two boolean standard-config
 * switches, which are read afresh on every call.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import kd.fi.er.business.utils.ErStdConfig;

public abstract class AbstractImportInvoiceForReimMobPlugin extends AbstractImportInvoiceForReimPlugin {

    /**
     * 设置发票附件面板是否可见
     */
    @Override
    protected void setDeleteAttachButtonVisible() {
        // 是否同步附件至单据
        boolean syncAttachmentToBill = ErStdConfig.getBoolean("invoicecloud.syncattachmenttobill");
        boolean invoiceCloudXh = ErStdConfig.getBoolean("invoicecloud.invoicecloudxh");
        // 仅在未同步附件至单据且开启invoicecloudxh时显示附件面板
        if (!syncAttachmentToBill && invoiceCloudXh) {
            this.getView().setVisible(true,"invoiceattachpanel");
        } else {
            this.getView().setVisible(false,"invoiceattachpanel");
        }
    }
}
