/*
 * Two operations, update and delete, each carrying a string value identical to its constant name.
 */
package kd.fi.er.business.invoicecloud.asynclog;

public enum InvoiceCloudOperEnum {

    update("update"),// 更新发票状态

    delete("delete");// 删除发票

    private String value;

    InvoiceCloudOperEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
