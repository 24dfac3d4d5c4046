/*
 * Request bean for viewing a bill's invoices in the WeChat mini program, holding the same five
 * fields as the H5 view requests, with no logic beyond accessors.
 */
package kd.fi.er.business.invoicecloud.provider.param.resp;

import java.util.List;

/**
 * 微信小程序查看单据的发票
 */
public class WeChatMiniProgramShowInvoiceIframeReqParam {

    /**
     * 单据在发票云的主键
     */
    private String billId;

    /**
     * 单据编号
     */
    private String billNumber;

    /**
     * 纳税人识别号
     */
    private String taxRegNum;

    /**
     * 发票流水号
     */
    private List<String> serialNos;

    /**
     * 发票云组织
     */
    private Long orgId;

    public String getBillId() {
        return billId;
    }

    /**
     * The mobile service writes this value into the mini program path as the billNumber query
     * parameter, and String.format turns a null into the text null there.
     */
    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getTaxRegNum() {
        return taxRegNum;
    }

    public void setTaxRegNum(String taxRegNum) {
        this.taxRegNum = taxRegNum;
    }

    public List<String> getSerialNos() {
        return serialNos;
    }

    public void setSerialNos(List<String> serialNos) {
        this.serialNos = serialNos;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
