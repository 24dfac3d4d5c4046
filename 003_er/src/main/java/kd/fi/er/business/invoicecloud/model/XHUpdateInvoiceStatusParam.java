/*
 * Status-update request in one invoice-cloud provider's shape. It has the same bill, operator,
 * org, source, status and verify fields as UpdateInvoiceStatusParam and reuses its nested
 * CompanyInfo and CoverData types. It differs in typing the per-invoice data as XHInvoiceData and
 * in having no bill operation field. Everything is a plain get/set property with no defaults or
 * checks.
 */
package kd.fi.er.business.invoicecloud.model;

import java.util.List;

/**
 * 星瀚发票云：修改单据绑定发票的状态
 */
public class XHUpdateInvoiceStatusParam {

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
    private List<UpdateInvoiceStatusParam.CompanyInfo> companyInfo;

    /**
     * 单据封面
     */
    private UpdateInvoiceStatusParam.CoverData coverData;

    /**
     * 单据实体
     */
    private String entityId;

    /**
     * 发票的抵扣认证信息
     */
    private List<XHInvoiceData> invoiceData;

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

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * As in the generic request, the bill id is held as text.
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
     * The entries use the shared UpdateInvoiceStatusParam.CompanyInfo type, so the generic
     * request's company list can be set here as it is; the list is kept by reference, not copied.
     */
    public List<UpdateInvoiceStatusParam.CompanyInfo> getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(List<UpdateInvoiceStatusParam.CompanyInfo> companyInfo) {
        this.companyInfo = companyInfo;
    }

    /**
     * The same CoverData type as the generic request, so one cover object can be shared between
     * the two requests.
     */
    public UpdateInvoiceStatusParam.CoverData getCoverData() {
        return coverData;
    }

    public void setCoverData(UpdateInvoiceStatusParam.CoverData coverData) {
        this.coverData = coverData;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /**
     * The generic request holds a List<InvoiceData>, which cannot be set here directly because
     * Java generics are invariant; the entries have to be rebuilt as XHInvoiceData.
     */
    public List<XHInvoiceData> getInvoiceData() {
        return invoiceData;
    }

    public void setInvoiceData(List<XHInvoiceData> invoiceData) {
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

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A text flag with the same meaning as in the generic request; nothing here checks its value.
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
}
