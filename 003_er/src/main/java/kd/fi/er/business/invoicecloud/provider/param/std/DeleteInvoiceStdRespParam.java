/*
 * Reply from the standard delete call: an error code string and its description, stored and
 * returned as given, with no parsing or success check.
 */
package kd.fi.er.business.invoicecloud.provider.param.std;

/**
 * 发票云标准接口：删除单据绑定的发票的返回
 */
public class DeleteInvoiceStdRespParam {

    /**
     * 错误码，0000 为成功
     */
    private String errcode;

    /**
     * 说明
     */
    private String description;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
