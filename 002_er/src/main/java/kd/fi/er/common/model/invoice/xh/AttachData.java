/*
 * Carries one attachment record as four String fields, each set and read through a plain accessor
 * pair. Each setter stores its argument unchanged and each getter returns it. Nothing validates,
 * trims or defaults, so a field never set reads back as null. SimpleXhInvoiceVO groups these
 * records in a list.
 */
package kd.fi.er.common.model.invoice.xh;

/**
 * 附件明细
 */
public class AttachData {

    /**
     * 附件类型
     */
    private String attachType;

    /**
     * 附件地址
     */
    private String attachUrl;

    /**
     * 附件名称
     */
    private String attachName;

    /**
     * 单据编号
     */
    private String attachNo;

    public void setAttachType(String attachType) {
        this.attachType = attachType;
    }

    public String getAttachType() {
        return attachType;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachNo(String attachNo) {
        this.attachNo = attachNo;
    }

    public String getAttachNo() {
        return attachNo;
    }
}
