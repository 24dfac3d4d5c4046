/*
 * Holds string request parameters as a serializable bean. Its getters and setters only read and
 * write the matching field, with no validation, defaults or derived values, so every field stays
 * null until a caller sets it.
 */
package kd.fi.er.business.invoicecloud.request.bean;

import java.io.Serializable;

public class CommonUserKeyRequestParam implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable across builds as long as this
	 * value and the field layout stay compatible.
	 */
	private static final long serialVersionUID = -4832090817954177858L;
	
	/**
	 * Kept as a String; this class enforces no time format.
	 */
	private String timestamp;

	private String client_id;// 申请id

	private String tin;// 纳税识别号

	private String ghf_mc;// 报销单位名称

	private String eid;// 员工Id

	/**
	 * Stored as given; this class neither computes nor checks the signature.
	 */
	private String sign;// 签名

	private String billNumber;// 费用报销单编号
	
	/**
	 * Only the finished key is stored here; composing it from the organisation name and bid is
	 * left to the caller.
	 */
	private String bxd_key;// 费用报销单的组织名+bid
	
	private String random;

	private String ticketParam;// 公共参数ticketParam
	
	private String billType;// 单据类型
	
	private String branch_id;// 单据组织id
	
	/**
	 * Kept as one String, so any list format is up to the caller.
	 */
	private String invoiceSerialNos;//要获取二维码的发票流水号
	
	public String getInvoiceSerialNos() {
		return invoiceSerialNos;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getTin() {
		return tin;
	}

	public void setTin(String tin) {
		this.tin = tin;
	}

	public String getGhf_mc() {
		return ghf_mc;
	}

	public void setGhf_mc(String ghf_mc) {
		this.ghf_mc = ghf_mc;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getBillNumber() {
		return billNumber;
	}

	public void setBillNumber(String billNumber) {
		this.billNumber = billNumber;
	}

	public String getBxd_key() {
		return bxd_key;
	}

	public void setBxd_key(String bxd_key) {
		this.bxd_key = bxd_key;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public String getTicketParam() {
		return ticketParam;
	}

	public void setTicketParam(String ticketParam) {
		this.ticketParam = ticketParam;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getBranch_id() {
		return branch_id;
	}

	public void setBranch_id(String branch_id) {
		this.branch_id = branch_id;
	}

	public void setInvoiceSerialNos(String invoiceSerialNos) {
		this.invoiceSerialNos = invoiceSerialNos;
	}
}
