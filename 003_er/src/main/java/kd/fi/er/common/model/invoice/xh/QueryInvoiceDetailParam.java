package kd.fi.er.common.model.invoice.xh;

import java.util.List;

/**
 * 发票详情查询参数: the bill asking, the invoices' serial numbers and the companies (tax number and
 * name) they were issued to. It is sent as JSON, so the property names are the request keys.
 */
public class QueryInvoiceDetailParam {

    /**
     * 单据类型
     */
    private String billType;

    /**
     * 单据实体
     */
    private String entityId;

    /**
     * 单据id
     */
    private String billId;

    /**
     * 组织id
     */
    private String orgId;

    /**
     * 发票流水号
     */
    private List<String> serialNos;

    /**
     * 购买方公司信息
     */
    private List<CompanyInfo> companyInfo;

    /**
     * Sent as JSON by property name, so renaming any getter or setter changes the request key the
     * service receives.
     */
    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Each serial number names one invoice to fetch.
     */
    public List<String> getSerialNos() {
        return serialNos;
    }

    public void setSerialNos(List<String> serialNos) {
        this.serialNos = serialNos;
    }

    /**
     * The key is companyInfo in the singular, even though it holds a list of companies.
     */
    public List<CompanyInfo> getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(List<CompanyInfo> companyInfo) {
        this.companyInfo = companyInfo;
    }

    /**
     * 公司信息: tax number and name of one buyer company.
     */
    public static class CompanyInfo {

        /**
         * 税号
         */
        private String taxNo;

        /**
         * 名称
         */
        private String name;

        /**
         * Each company is sent with the keys taxNo and name.
         */
        public String getTaxNo() {
            return taxNo;
        }

        public void setTaxNo(String taxNo) {
            this.taxNo = taxNo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
