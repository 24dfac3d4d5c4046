/*
 * Request body for the standard status update call. It holds the status as text, and every other
 * value as a string, apart from the deduction data list. It carries the bill number and bxd_key,
 * the authorisation parameter, deduction data, the cover file, creator details, the reimbursement
 * key and a resource tag. Nothing checks that the fields are filled or consistent with each other.
 */
package kd.fi.er.business.invoicecloud.provider.param.std;

import java.util.List;
import kd.fi.er.business.invoicecloud.model.AWSInvoiceData;

/**
 * 发票云标准接口：修改发票状态
 */
public class UpdateInvoiceStatusStdReqParam {

    /**
     * 单据编号
     */
    private String billNumber;

    /**
     * 单据在发票云的主键
     */
    private String bxd_key;

    /**
     * 发票状态
     */
    private String invoiceStatus;

    /**
     * 发票云授权参数
     */
    private String ticketParam;

    /**
     * 发票的抵扣信息
     */
    private List<AWSInvoiceData> invoiceData;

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
     * 报销单主键
     */
    private String reimbursingId;

    /**
     * 来源
     */
    private String resource;

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    /**
     * The getter and setter keep the underscore, so bean introspection names the property bxd_key,
     * the same key the mobile service puts in the H5 import page content.
     */
    public String getBxd_key() {
        return bxd_key;
    }

    public void setBxd_key(String bxd_key) {
        this.bxd_key = bxd_key;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    /**
     * Free text, unlike the provider request's enum, so any string is accepted, including one
     * outside the status enum.
     */
    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getTicketParam() {
        return ticketParam;
    }

    /**
     * Kept as an opaque string; this bean neither builds nor parses it.
     */
    public void setTicketParam(String ticketParam) {
        this.ticketParam = ticketParam;
    }

    public List<AWSInvoiceData> getInvoiceData() {
        return invoiceData;
    }

    /**
     * Stored by reference, not copied; null and an empty list both pass through unchanged.
     */
    public void setInvoiceData(List<AWSInvoiceData> invoiceData) {
        this.invoiceData = invoiceData;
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
     * Holds the whole cover file as one Base64 string, about four thirds of the raw size; for
     * example, a 3 MB file gives roughly 4 MB.
     */
    public void setCoverBase64(String coverBase64) {
        this.coverBase64 = coverBase64;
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

    public String getReimbursingId() {
        return reimbursingId;
    }

    public void setReimbursingId(String reimbursingId) {
        this.reimbursingId = reimbursingId;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }
}
