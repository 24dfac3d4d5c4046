/*
 * Parameters for importing or cancelling invoices from the H5 iOS client: the bill ID, the
 * taxpayer registration number and the company ID. It has plain accessors and a toString for
 * logging.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

/**
 * H5导入/取消IOS端发票
 */
public class H5ImportInvoiceIframReqParam {

    /**
     * 单据id
     */
    private String billId;

    /**
     * 纳税人识别号
     */
    private String taxRegNum;

    /**
     * 公司ID
     */
    private Long companyId;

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

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    /**
     * Quotes the two string fields and prints companyId bare. For example, billId "12", a null
     * taxRegNum and companyId 5 give H5ImportInvoiceIframReqParam{billId='12', taxRegNum='null',
     * companyId=5}.
     */
    @Override
    public String toString() {
        return "H5ImportInvoiceIframReqParam{" + "billId='" + billId + '\'' + ", taxRegNum='" + taxRegNum + '\''
            + ", companyId=" + companyId + '}';
    }
}
