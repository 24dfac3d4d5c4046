/*
 * A plain mutable bean for one attachment: eleven private fields, each read and written only
 * through its own getter and setter. It does no validation and computes no values. Because the
 * accessor names define the property names, renaming an accessor changes the key it maps to.
 */
package kd.fi.er.common.model.attachment;

/**
 * One row of a bill's attachment panel. It is turned to and from the panel's row maps by fastjson,
 * so the property names are the panel's keys.
 */
public class AttachmentData {

    /**
     * 附件唯一标识
     */
    private String uid;

    /**
     * 单据id
     */
    private String billPkId;

    /**
     * 单据实体
     */
    private String entityNum;

    /**
     * 附件名称
     */
    private String name;

    /**
     * 附件类型（文件后缀）
     */
    private String type;

    /**
     * 附件地址
     */
    private String url;

    /**
     * 附件大小（字节）
     */
    private int size;

    /**
     * 上传端
     */
    private String client;

    /**
     * 上传状态
     */
    private String status;

    /**
     * 最后修改时间（毫秒）
     */
    private long lastModified;

    /**
     * 创建时间（毫秒）
     */
    private long createdate;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBillPkId() {
        return billPkId;
    }

    public void setBillPkId(String billPkId) {
        this.billPkId = billPkId;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * size, lastModified and createdate are primitives, so they read 0 when never set, while the
     * String fields read null.
     */
    public int getSize() {
        return size;
    }

    /**
     * An int holds byte counts up to 2,147,483,647.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * Times are epoch milliseconds stored as long. For example, one second after the epoch is
     * stored as 1000, and an unset time reads 0.
     */
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * The property name createdate is all lower case, matching the field, unlike the camel-cased
     * lastModified. The key used for it is therefore createdate.
     */
    public long getCreatedate() {
        return createdate;
    }

    public void setCreatedate(long createdate) {
        this.createdate = createdate;
    }
}
