/*
 * Parameters for the invoice verification service used for downloads: an attachment serial number,
 * the bill ID as a string, the taxpayer registration number, the entry bill's entity identifier, a
 * company ID and the entry bill's numeric ID. It is plain data with no validation.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

/**
 * 下载用发票验真服务参数
 */

public class ValidateInvocieReqParam {

    /**
     * 附件序列号
     * */
    private String serialNo;

    /**
     * 单据id
     * */
    private String billId;

    /** 纳税人识别号 **/
    private String taxRegNum;

    /**入口单据的实体标识 */
    private String entityName;

    /**
     * A boxed Long that stays null until it is set. It has no description of its own in the code.
     */
    private Long invoiceCompanyId;

    /**入口单据的id*/
    private Long realBillId;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * billId is a String and realBillId is a Long. They are separate fields with no link between
     * them here, so callers must set each one.
     */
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

    public Long getInvoiceCompanyId() {
        return invoiceCompanyId;
    }

    public void setInvoiceCompanyId(Long invoiceCompanyId) {
        this.invoiceCompanyId = invoiceCompanyId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * realBillId is documented as the entry bill's ID. It stays null unless setRealBillId is
     * called.
     */
    public Long getRealBillId() {
        return realBillId;
    }

    public void setRealBillId(Long realBillId) {
        this.realBillId = realBillId;
    }
}
