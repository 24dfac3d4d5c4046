/*
 * Request body for getting an event code from invoice cloud. It carries the app id, a sign and its
 * timestamp, a type, the authorisation parameter, and a nested pair of lists holding invoice and
 * attachment serial numbers. The fields are plain values with no logic, so the caller fills them
 * and keeps them consistent.
 */
package kd.fi.er.business.invoicecloud.request.bean;

import java.util.List;

/**
 * 发票云获取发票流水号、附件流水号对应的 event_code
 */
public class EventCodeReqBean {

    /**
     * 发票云应用
     */
    private String client_id;

    /**
     * 签名：MD5(client_id + client_secret + timestamp)
     */
    private String sign;

    /**
     * 时间戳
     */
    private String timestamp;

    /**
     * 类型
     */
    private String type;

    /**
     * 发票云授权参数
     */
    private String ticketParam;

    /**
     * 发票流水号和附件流水号
     */
    private Data data;

    public String getClient_id() {
        return client_id;
    }

    /**
     * The accessor names keep the underscore, so bean introspection yields the property name
     * client_id.
     */
    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getSign() {
        return sign;
    }

    /**
     * The sign is only stored here, never computed or checked, so the caller must derive it from
     * the same timestamp it sets.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTicketParam() {
        return ticketParam;
    }

    public void setTicketParam(String ticketParam) {
        this.ticketParam = ticketParam;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 发票流水号和附件流水号
     */
    public static class Data {

        /**
         * 发票流水号
         */
        private List<String> invoiceSerialNos;

        /**
         * 附件流水号
         */
        private List<String> certifacateSerialNos;

        public List<String> getInvoiceSerialNos() {
            return invoiceSerialNos;
        }

        public void setInvoiceSerialNos(List<String> invoiceSerialNos) {
            this.invoiceSerialNos = invoiceSerialNos;
        }

        public List<String> getCertifacateSerialNos() {
            return certifacateSerialNos;
        }

        /**
         * The property name derived from these accessors is certifacateSerialNos, spelled as it
         * stands.
         */
        public void setCertifacateSerialNos(List<String> certifacateSerialNos) {
            this.certifacateSerialNos = certifacateSerialNos;
        }
    }

}
