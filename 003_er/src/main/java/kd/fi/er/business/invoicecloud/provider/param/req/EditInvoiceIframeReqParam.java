/*
 * Parameters for opening the invoice edit frame: a serial number, the taxpayer registration
 * number, an invoice check parameter carried as an opaque string, and the organization ID. It is
 * plain data with getters and setters and performs no validation.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

public class EditInvoiceIframeReqParam {

    /**
     * 序列号
     */
    private String serialNo;

    /**
     * 纳税人识别号
     */
    private String taxRegNum;

    /**
     * 修改发票检查参数
     */
    private String ticketParam;
    
    /**
     * 组织id
     */
    private Long orgId;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getTaxRegNum() {
        return taxRegNum;
    }

    public void setTaxRegNum(String taxRegNum) {
        this.taxRegNum = taxRegNum;
    }

    public String getTicketParam() {
        return ticketParam;
    }

    public void setTicketParam(String ticketParam) {
        this.ticketParam = ticketParam;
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
}
