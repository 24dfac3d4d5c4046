/*
 * Holds the descriptive data for an invoice image attachment. All fields are plain strings, and
 * only the serial number setter changes its input.
 */
package kd.fi.er.common.model.invoice;

import org.apache.commons.lang3.StringUtils;

/**
 *  发票附属信息对象
 */
public class InvoiceAttachmentVo {
	/**
	 * Written only by setSerialNo, so once set it starts with rc-invoice-.
	 */
	private String serialNo;//影像获取序列号
	private String attachmentName;//影像名称（发票号码）
	private String attachmentType;//附件类型【电子普通发票还是其他】
	private String gatherTime;//采集时间
	private String localUrl;//文件地址
	private String remark;//备注
	private String rotationAngle;//旋转角度
	private String snapshotUrl;//附件快照url

	public String getSerialNo() {
		return serialNo;
	}

	/**
	 * Makes the stored serial number carry the rc-invoice- prefix exactly once. "123" becomes
	 * "rc-invoice-123" and an already prefixed value is kept. Null becomes "rc-invoice-null",
	 * because startsWith returns false for null.
	 */
	public void setSerialNo(String serialNo) {
		if (StringUtils.startsWith(serialNo, "rc-invoice-")){
			this.serialNo = serialNo;
		}else {
			this.serialNo = "rc-invoice-"+serialNo;
		}

	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}

	public String getGatherTime() {
		return gatherTime;
	}

	public void setGatherTime(String gatherTime) {
		this.gatherTime = gatherTime;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(String rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	public String getSnapshotUrl() {
		return snapshotUrl;
	}

	public void setSnapshotUrl(String snapshotUrl) {
		this.snapshotUrl = snapshotUrl;
	}
}
