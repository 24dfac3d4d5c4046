/*
 * Extends the status update response from this same package with a success flag, which is false
 * until set, and a failure description. Both are plain fields with no logic.
 */
package kd.fi.er.business.invoicecloud.provider.param.resp;

/**
 * 星瀚发票云修改发票状态的返回
 */
public class XhUpdateInvoiceStatusRespParam extends UpdateInvoiceStatusRespParam {

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 失败的说明
     */
    private String description;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
