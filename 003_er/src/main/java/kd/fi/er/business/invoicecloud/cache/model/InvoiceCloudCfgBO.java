/*
 * Holds one invoice cloud configuration: its credentials, five check flags, firm and tax details,
 * and three offset options. ErCacheUtils fills it from a configuration record; id, entityName and
 * invoiceOrgId are not set by that conversion and must be set separately. The credential getters
 * return trimmed values, while the setters and toString keep the raw ones. genTicketParam turns
 * the five Boolean flags into a fixed five-character string of 1s and 0s.
 */
package kd.fi.er.business.invoicecloud.cache.model;

public class InvoiceCloudCfgBO {

    public static final String SPLIT = "=";
    /**
     *  单据id
     */
    private long id;
    /**
     *  单据名称
     */
    private String entityName;

    /**
     * Filled from the record's "taxregnum" field.
     */
    private String taxRegnum;
    /**
     * Stored as given; getClientId trims on read.
     */
    private String clientId;
    private String clientSecret;
    private String encryptKey;
    /**
     * The five flags are Boolean wrappers and must all be non-null before genTicketParam is
     * called, because it unboxes each one.
     */
    private Boolean reimedCi;
    private Boolean nameNotMatchCi;
    private Boolean taxNumNotMatchCi;
    private Boolean checkNotPassCi;
    private Boolean buyerNameLessEqual5Ci;
    private String firmname;
    /**
     * Not filled by the record conversion in ErCacheUtils.
     */
    private Long invoiceOrgId;
    /**
     * 是否进行纳税人勾选抵扣
     */
    private String deductibleoftaxpayer;

    /**
     * 不进行纳税人勾选抵扣的发票
     */
    private String nonOffsetComputOutAount;

    /**
     * 不进行进项税转出
     */
    private String nonOffsetImportTaxAmout;

    /**
     * 仅从发票云推送的供应商发票生成抵扣认证项目
     */
    private String offsetOnlyFromInvoice;

    public String getTaxRegnum() {
        return taxRegnum;
    }

    public void setTaxRegnum(String taxRegnum) {
        this.taxRegnum = taxRegnum;
    }

    public String getClientId() {
        // Trims leading and trailing whitespace on each read; a null value stays null.
        return clientId!=null?clientId.trim():null;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        // Same trimming rule as getClientId: whitespace is stripped and null passes through.
        return clientSecret!=null?clientSecret.trim():null;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getEncryptKey() {
        // Same trimming rule as the other credential getters.
        return encryptKey!=null?encryptKey.trim():null;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public Boolean getReimedCi() {
        return reimedCi;
    }

    public void setReimedCi(Boolean reimedCi) {
        this.reimedCi = reimedCi;
    }

    public Boolean getNameNotMatchCi() {
        return nameNotMatchCi;
    }

    public void setNameNotMatchCi(Boolean nameNotMatchCi) {
        this.nameNotMatchCi = nameNotMatchCi;
    }

    public Boolean getTaxNumNotMatchCi() {
        return taxNumNotMatchCi;
    }

    public void setTaxNumNotMatchCi(Boolean taxNumNotMatchCi) {
        this.taxNumNotMatchCi = taxNumNotMatchCi;
    }

    public Boolean getCheckNotPassCi() {
        return checkNotPassCi;
    }

    public void setCheckNotPassCi(Boolean checkNotPassCi) {
        this.checkNotPassCi = checkNotPassCi;
    }

    public Boolean getBuyerNameLessEqual5Ci() {
        return buyerNameLessEqual5Ci;
    }

    public void setBuyerNameLessEqual5Ci(Boolean buyerNameLessEqual5Ci) {
        this.buyerNameLessEqual5Ci = buyerNameLessEqual5Ci;
    }

    public String getFirmname() {
        return firmname;
    }

    public void setFirmname(String firmname) {
        this.firmname = firmname;
    }

    public Long getInvoiceOrgId() {
        return invoiceOrgId;
    }

    public void setInvoiceOrgId(Long invoiceOrgId) {
        this.invoiceOrgId = invoiceOrgId;
    }

    public String genTicketParam(){
        // The flags are joined in a fixed order: reimed, name mismatch, tax number mismatch, check
        // not passed, buyer name of five characters or fewer. For example, true, false, false,
        // true, false gives "10010". The result is always five characters long.
        return (this.getReimedCi() ? "1" : "0")
                + (this.getNameNotMatchCi() ? "1" : "0")
                + (this.getTaxNumNotMatchCi() ? "1" : "0")
                + (this.getCheckNotPassCi() ? "1" : "0")
                + (this.getBuyerNameLessEqual5Ci() ? "1" : "0");
    }

    public String getDeductibleoftaxpayer() {
        return deductibleoftaxpayer;
    }

    public void setDeductibleoftaxpayer(String deductibleoftaxpayer) {
        this.deductibleoftaxpayer = deductibleoftaxpayer;
    }

    public String getNonOffsetComputOutAount() {
        return nonOffsetComputOutAount;
    }

    public void setNonOffsetComputOutAount(String nonOffsetComputOutAount) {
        this.nonOffsetComputOutAount = nonOffsetComputOutAount;
    }

    public String getNonOffsetImportTaxAmout() {
        return nonOffsetImportTaxAmout;
    }

    public void setNonOffsetImportTaxAmout(String nonOffsetImportTaxAmout) {
        this.nonOffsetImportTaxAmout = nonOffsetImportTaxAmout;
    }

    public String getOffsetOnlyFromInvoice() {
        return offsetOnlyFromInvoice;
    }

    public void setOffsetOnlyFromInvoice(String offsetOnlyFromInvoice) {
        this.offsetOnlyFromInvoice = offsetOnlyFromInvoice;
    }

    @Override
    public String toString() {
        // Prints every field except id and entityName, using the untrimmed stored values.
        return "InvoiceCloudCfgBO{" +
                "taxRegnum='" + taxRegnum + '\'' +
                ", clientId='" + clientId + '\'' +
                ", clientSecret='" + clientSecret + '\'' +
                ", encryptKey='" + encryptKey + '\'' +
                ", reimedCi=" + reimedCi +
                ", nameNotMatchCi=" + nameNotMatchCi +
                ", taxNumNotMatchCi=" + taxNumNotMatchCi +
                ", checkNotPassCi=" + checkNotPassCi +
                ", buyerNameLessEqual5Ci=" + buyerNameLessEqual5Ci +
                ", firmname='" + firmname + '\'' +
                ", invoiceOrgId=" + invoiceOrgId +
                ", deductibleoftaxpayer='" + deductibleoftaxpayer + '\'' +
                ", nonOffsetComputOutAount='" + nonOffsetComputOutAount + '\'' +
                ", nonOffsetImportTaxAmout='" + nonOffsetImportTaxAmout + '\'' +
                ", offsetOnlyFromInvoice='" + offsetOnlyFromInvoice + '\'' +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
