/*
 * Provider-side request for changing the status of invoices bound to a bill. It gathers the bill
 * keys, the target status, serial numbers, deduction data, authorisation, creator contact details,
 * the cover file and the bill operation in one mutable bean. Compared with the standard-interface
 * request in the std package, it holds the status as an enum and adds serial numbers, tax number,
 * organisation, app and bill operation, while that one has the bxd_key and resource fields. Each
 * field is set on its own, and nothing checks that related fields, such as the three cover fields,
 * are filled together.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

import java.util.List;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;
import kd.fi.er.business.invoicecloud.model.AWSInvoiceData;

/**
 * 修改单据绑定发票的状态
 */
public class UpdateInvoiceStatusReqParam {

    /**
     * 单据在发票云的主键
     */
    private String billId;

    /**
     * 单据编号
     */
    private String billNumber;

    /**
     * 发票状态
     */
    private InvoiceStatusEnum invoiceStatus;

    /**
     * 发票流水号
     */
    private List<String> serialNos;

    /**
     * 发票的抵扣信息
     */
    private List<AWSInvoiceData> invoiceData;

    /**
     * 纳税人识别号
     */
    private String taxRegNum;

    /**
     * 发票云授权参数
     */
    private String ticketParam;

    /**
     * 发票云组织
     */
    private Long orgId;

    /**
     * 报销单主键
     */
    private String reimbursingId;

    /**
     * 应用
     */
    private String appId;

    /**
     * 单据创建人
     */
    private String creatorId;

    /**
     * 创建人名称
     */
    private String creatorName;

    /**
     * 创建人邮箱
     */
    private String creatorEmail;

    /**
     * 创建人手机
     */
    private String creatorPhone;

    /**
     * 封面编号
     */
    private String coverNumber;

    /**
     * 封面文件类型
     */
    private String coverFileType;

    /**
     * 封面文件（Base64）
     */
    private String coverBase64;

    /**
     * 单据操作（异步时失败只记日志）
     */
    private BillOperationInfo billOperationInfo;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public InvoiceStatusEnum getInvoiceStatus() {
        return invoiceStatus;
    }

    /**
     * Typed as the enum, so only its constants or null can be stored, and a null is not rejected
     * here.
     */
    public void setInvoiceStatus(InvoiceStatusEnum invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public List<String> getSerialNos() {
        return serialNos;
    }

    /**
     * Kept by reference, not copied, so later edits to the caller's list change this request as
     * well.
     */
    public void setSerialNos(List<String> serialNos) {
        this.serialNos = serialNos;
    }

    public List<AWSInvoiceData> getInvoiceData() {
        return invoiceData;
    }

    /**
     * The list is stored as given, so null and an empty list both pass through unchanged.
     */
    public void setInvoiceData(List<AWSInvoiceData> invoiceData) {
        this.invoiceData = invoiceData;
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

    public Long getOrgId() {
        return orgId;
    }

    /**
     * A Long rather than a long, so an organisation that was never set reads back as null, not 0.
     */
    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getReimbursingId() {
        return reimbursingId;
    }

    public void setReimbursingId(String reimbursingId) {
        this.reimbursingId = reimbursingId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorEmail() {
        return creatorEmail;
    }

    public void setCreatorEmail(String creatorEmail) {
        this.creatorEmail = creatorEmail;
    }

    public String getCreatorPhone() {
        return creatorPhone;
    }

    public void setCreatorPhone(String creatorPhone) {
        this.creatorPhone = creatorPhone;
    }

    public String getCoverNumber() {
        return coverNumber;
    }

    public void setCoverNumber(String coverNumber) {
        this.coverNumber = coverNumber;
    }

    public String getCoverFileType() {
        return coverFileType;
    }

    public void setCoverFileType(String coverFileType) {
        this.coverFileType = coverFileType;
    }

    public String getCoverBase64() {
        return coverBase64;
    }

    /**
     * The whole cover file is held in memory as one Base64 string, about four thirds of the raw
     * size; for example, a 3 MB file becomes roughly 4 MB of text.
     */
    public void setCoverBase64(String coverBase64) {
        this.coverBase64 = coverBase64;
    }

    public BillOperationInfo getBillOperationInfo() {
        return billOperationInfo;
    }

    /**
     * BillOperationInfo has no import, so it resolves to a class in this same package; the bean
     * only stores the reference.
     */
    public void setBillOperationInfo(BillOperationInfo billOperationInfo) {
        this.billOperationInfo = billOperationInfo;
    }
}
