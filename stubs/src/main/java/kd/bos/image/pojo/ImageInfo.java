// Stand-in for the platform's ImageInfo: the image (scanned documents) record of a bill and its image number.
package kd.bos.image.pojo;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String billId;
    private String billNo;
    private String billtype;
    private String creator;
    private String orgId;
    private String imageScan;
    private String imageNo;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBilltype() {
        return billtype;
    }

    public void setBilltype(String billtype) {
        this.billtype = billtype;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /** Whether the bill's documents are to be scanned ("1"/"true") or not. */
    public String getImageScan() {
        return imageScan;
    }

    public void setImageScan(String imageScan) {
        this.imageScan = imageScan;
    }

    public String getImageNo() {
        return imageNo;
    }

    public void setImageNo(String imageNo) {
        this.imageNo = imageNo;
    }
}
