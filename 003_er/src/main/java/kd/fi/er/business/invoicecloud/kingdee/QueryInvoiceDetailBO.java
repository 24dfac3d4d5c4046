/*
 * Parameter holder for an invoice-detail query. QueryInvoiceTask fills serialNo with a
 * comma-joined batch of serial numbers and copies the tax number, company name, bill key and cost
 * company from a base instance before passing it to the invoice service. The form view rides along
 * with the parameters but is left out of toString(), so log lines show only the query fields.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import kd.bos.form.IFormView;

public class QueryInvoiceDetailBO {
    private String serialNo;
    private String taxNo;
    private String companyName;
    private String bxdKey;
    private String costCompany;
    
    private IFormView view;
    
    @Override
    public String toString() {
        return "QueryInvoiceDetailBO [serialNo=" + serialNo + ", taxNo=" + taxNo + ", companyName=" + companyName
                + ", bxdKey=" + bxdKey + ", costCompany=" + costCompany;
    }

    public String getSerialNo() {
        return serialNo;
    }
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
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
    public String getBxdKey() {
        return bxdKey;
    }
    public void setBxdKey(String bxdKey) {
        this.bxdKey = bxdKey;
    }
    public String getCostCompany() {
        return costCompany;
    }
    public void setCostCompany(String costCompany) {
        this.costCompany = costCompany;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
    
}
