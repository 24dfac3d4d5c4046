/*
 * Parameters for building the invoice import frame URL: the taxpayer registration number, an
 * operation mode, the bill ID, a serial number, the expense-control company ID and the entity
 * identifier of the bill. It is plain data and performs no checks, so whatever callers set is
 * passed on unchanged.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

public class ImportInvoiceIframeUrlReqParam {

    /**
     * 纳税人识别号
     */
    private String taxRegNum;
    
    /**
     * 操作模式
     */
    private String optMode;
    /**
     * 单据id
     */
    private String billId;
    /**
     * 序列号
     */
    private String serialNo;

    /**
     * 公司id(费控 )
     */
    private Long invoiceCompanyId;

    /**
     * 实体标识
     */
    private String entityName;

    public String getTaxRegNum() {
        return taxRegNum;
    }

    public void setTaxRegNum(String taxRegNum) {
        this.taxRegNum = taxRegNum;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    /**
     * invoiceCompanyId is a boxed Long and stays null until it is set.
     */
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

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

	/**
	 * optMode is an opaque string, and nothing here limits which values it may take.
	 */
	public String getOptMode() {
		return optMode;
	}

	public void setOptMode(String optMode) {
		this.optMode = optMode;
	}

}
