/*
 * Reply to a user key request: an error code, its description and a nested data object holding the
 * user key, all plain fields with no logic.
 */
package kd.fi.er.business.invoicecloud.request.bean;

/**
 * 发票云获取 userKey 的返回
 */
public class CommonUserKeyRespParam {

    /**
     * 错误码，0000 为成功
     */
    private String errcode;

    /**
     * 说明
     */
    private String description;

    /**
     * 返回的数据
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
     * data stays null unless it is set, so a caller must check it before reading
     * getData().getUserKey().
     */
    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 返回的数据
     */
    public static class Data {

        /**
         * 用户标识
         */
        private String userKey;

        public String getUserKey() {
            return userKey;
        }

        public void setUserKey(String userKey) {
            this.userKey = userKey;
        }
    }

}
