/*
 * Request parameters for deleting the invoices tied to a bill: the bill ID, the enterprise
 * taxpayer registration number and the organization ID, carried together with the bill operation
 * that caused the deletion.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class DeleteInvoiceReqParam {
    /**
     * 单据ID
     */
    private String billId;

    /**
     * 企业纳税人识别号
     */
    private String taxRegNum;

    /**
     * 组织id
     */
    private Long orgId;

    private @JsonIgnore BillOperationInfo billOperationInfo;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getTaxRegNum() {
        return taxRegNum;
    }

    public void setTaxRegNum(String taxRegNum) {
        this.taxRegNum = taxRegNum;
    }

    /**
     * orgId is a boxed Long and stays null until it is set.
     */
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public BillOperationInfo getBillOperationInfo() {
        return billOperationInfo;
    }

    public void setBillOperationInfo(BillOperationInfo billOperationInfo) {
        this.billOperationInfo = billOperationInfo;
    }
}
