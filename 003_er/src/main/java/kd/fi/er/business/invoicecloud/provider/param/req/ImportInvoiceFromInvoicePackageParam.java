/*
 * Carries the one organisation id that the mobile service uses to find the invoice cloud
 * configuration before opening the invoice package import page.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

/**
 * 从发票夹导入发票
 */
public class ImportInvoiceFromInvoicePackageParam {

    /**
     * 发票云组织
     */
    private Long orgInvoiceId;

    public Long getOrgInvoiceId() {
        return orgInvoiceId;
    }

    public void setOrgInvoiceId(Long orgInvoiceId) {
        this.orgInvoiceId = orgInvoiceId;
    }
}
