/*
 * Reply to an invoice validation request: an error code, its description and a nested data object
 * with the serial number of the validated invoice, with no logic beyond accessors.
 */
package kd.fi.er.business.invoicecloud.request.bean;

/**
 * 发票云查验发票的返回
 */
public class ValidateInvoiceRespParam {

    /**
     * 错误码，0000 为查验通过
     */
    private String errcode;

    /**
     * 说明
     */
    private String description;

    /**
     * 查验的发票
     */
    private Data data;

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

    public Data getData() {
        return data;
    }

    /**
     * data stays null unless it is set, so callers must check it before reading the serial number.
     */
    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 查验的发票
     */
    public static class Data {

        /**
         * 发票流水号
         */
        private String serialNo;

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }
    }

}
