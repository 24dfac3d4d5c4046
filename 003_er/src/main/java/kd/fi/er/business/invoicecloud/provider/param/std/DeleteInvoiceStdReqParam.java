/*
 * Request body for the standard delete call, carrying only the bill number as a plain string.
 */
package kd.fi.er.business.invoicecloud.provider.param.std;

/**
 * 发票云标准接口：删除单据绑定的发票
 */
public class DeleteInvoiceStdReqParam {

    /**
     * 单据在发票云的编号（单据主键）
     */
    private String billNumber;

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }
}
