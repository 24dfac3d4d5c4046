/*
 * Pairs an organization id with an InvoiceCloudCfgBO in a plain holder; nothing here checks that
 * the two belong together.
 */
package kd.fi.er.business.invoicecloud.cache.model;

public class OrgIdMapInvoiceCloudCfgBO {

    private Long orgId;
    private InvoiceCloudCfgBO invoiceCfg;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public InvoiceCloudCfgBO getInvoiceCfg() {
        return invoiceCfg;
    }

    public void setInvoiceCfg(InvoiceCloudCfgBO invoiceCfg) {
        this.invoiceCfg = invoiceCfg;
    }
}
