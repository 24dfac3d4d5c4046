/*
 * Provider-independent request for updating the status of invoices bound to a bill. It names the
 * bill by id, number, type, entity and view page, along with the operator, app, org and source,
 * the target status and the verify flag. It also carries the buyer companies, a cover file,
 * per-invoice deduction data and the bill operation. Every property is a plain get/set field with
 * no defaults or checks, so anything left unset stays null. XHUpdateInvoiceStatusParam reuses the
 * nested CompanyInfo and CoverData types.
 */
package kd.fi.er.business.invoicecloud.model;

import java.util.List;
import kd.fi.er.business.invoicecloud.provider.param.req.BillOperationInfo;

/**
 * 修改单据绑定发票的状态（与发票云服务商无关的参数）
 */
public class UpdateInvoiceStatusParam {

    /**
     * 应用
     */
    private String appId;

    /**
     * 单据主键
     */
    private String billId;

    /**
     * 单据编号
     */
    private String billNo;

    /**
     * 单据类型
     */
    private String billType;

    /**
     * 操作人
     */
    private String billUser;

    /**
     * 购方公司（税号、名称）
     */
    private List<CompanyInfo> companyInfo;

    /**
     * 单据封面
     */
    private CoverData coverData;

    /**
     * 单据实体
     */
    private String entityId;

    /**
     * 发票的抵扣信息
     */
    private List<InvoiceData> invoiceData;

    /**
     * 发票云组织
     */
    private String orgId;

    /**
     * 来源
     */
    private String resource;

    /**
     * 发票状态
     */
    private String status;

    /**
     * 是否查验，1 查验
     */
    private String verifyFlag;

    /**
     * 查看单据的页面
     */
    private String viewPage;

    /**
     * 单据操作（异步时失败只记日志）
     */
    private BillOperationInfo billOperation;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The bill id is text here, so a numeric primary key must be turned into a string before it is
     * set.
     */
    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillUser() {
        return billUser;
    }

    public void setBillUser(String billUser) {
        this.billUser = billUser;
    }

    /**
     * The list is stored and returned as given, with no copy, so later changes the caller makes to
     * it show up here.
     */
    public List<CompanyInfo> getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(List<CompanyInfo> companyInfo) {
        this.companyInfo = companyInfo;
    }

    public CoverData getCoverData() {
        return coverData;
    }

    public void setCoverData(CoverData coverData) {
        this.coverData = coverData;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public List<InvoiceData> getInvoiceData() {
        return invoiceData;
    }

    public void setInvoiceData(List<InvoiceData> invoiceData) {
        this.invoiceData = invoiceData;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is free text, and nothing here limits it to known values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Only "1" is described as the verify value in the field comment; no value is checked here.
     */
    public String getVerifyFlag() {
        return verifyFlag;
    }

    public void setVerifyFlag(String verifyFlag) {
        this.verifyFlag = verifyFlag;
    }

    public String getViewPage() {
        return viewPage;
    }

    public void setViewPage(String viewPage) {
        this.viewPage = viewPage;
    }

    /**
     * This class has the bill operation field and XHUpdateInvoiceStatusParam does not; that field
     * and the invoice data type are what set the two apart.
     */
    public BillOperationInfo getBillOperation() {
        return billOperation;
    }

    public void setBillOperation(BillOperationInfo billOperation) {
        this.billOperation = billOperation;
    }

    /**
     * 购方公司
     */
    public static class CompanyInfo {

        /**
         * 税号
         */
        private String taxNo;

        /**
         * 公司名称
         */
        private String companyName;

        /**
         * Leaves both fields null, so they must be filled through the setters.
         */
        public CompanyInfo() {
        }

        /**
         * Takes the tax number first and the company name second; both are Strings, so swapping
         * them still compiles.
         */
        public CompanyInfo(String taxNo, String companyName) {
            this.taxNo = taxNo;
            this.companyName = companyName;
        }

        public String getTaxNo() {
            return taxNo;
        }

        public void setTaxNo(String taxNo) {
            this.taxNo = taxNo;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }
    }

    /**
     * 单据封面
     */
    public static class CoverData {

        /**
         * 封面文件（Base64）
         */
        private String base64;

        /**
         * 封面编号
         */
        private String coveNo;

        /**
         * 封面文件类型
         */
        private String coveType;

        /**
         * Holds the whole cover file as Base64 text, so a large cover makes this object and any
         * payload built from it larger.
         */
        public String getBase64() {
            return base64;
        }

        public void setBase64(String base64) {
            this.base64 = base64;
        }

        public String getCoveNo() {
            return coveNo;
        }

        public void setCoveNo(String coveNo) {
            this.coveNo = coveNo;
        }

        public String getCoveType() {
            return coveType;
        }

        public void setCoveType(String coveType) {
            this.coveType = coveType;
        }
    }

}
