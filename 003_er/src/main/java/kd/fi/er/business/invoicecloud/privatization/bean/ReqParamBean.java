/*
 * Serializable set of bill details sent with such a notice. It holds the bill's id and number, the
 * company used as the invoice-cloud org, the bill's entity name, and the creator's id, name, phone
 * and email. It has only getters and setters, and keeps whatever it is given, including null.
 */
package kd.fi.er.business.invoicecloud.privatization.bean;

import java.io.Serializable;

/**
 * 通知影像拉取发票的单据信息
 */
public class ReqParamBean implements Serializable {

    /**
     * A fixed serial version keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 单据主键
     */
    private Long id;

    /**
     * 单据编号
     */
    private String billno;

    /**
     * 发票云组织（费用承担公司，没有时为申请人公司）
     */
    private Long companyId;

    /**
     * 单据类型
     */
    private String entityName;

    /**
     * 创建人
     */
    private Long creatorId;

    /**
     * 创建人名称
     */
    private String creatorName;

    /**
     * 创建人手机
     */
    private String creatorPhone;

    /**
     * 创建人邮箱
     */
    private String creatorEmail;

    /**
     * The bill id is a Long here, while the status-update parameters hold their bill id as text.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    /**
     * The value is stored as given; the fallback to the applicant's company that the field comment
     * describes is not applied here, so whoever sets it has to choose the company.
     */
    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorPhone() {
        return creatorPhone;
    }

    public void setCreatorPhone(String creatorPhone) {
        this.creatorPhone = creatorPhone;
    }

    public String getCreatorEmail() {
        return creatorEmail;
    }

    public void setCreatorEmail(String creatorEmail) {
        this.creatorEmail = creatorEmail;
    }
}
