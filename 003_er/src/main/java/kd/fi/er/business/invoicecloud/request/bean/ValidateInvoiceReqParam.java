/*
 * Serializable bean carrying an invoice serial number, a bill id, two common parameters and two
 * check flags, all as Strings. The accessors only store and return values, so nothing here checks
 * that any of them is present.
 */
package kd.fi.er.business.invoicecloud.request.bean;

import java.io.Serializable;

public class ValidateInvoiceReqParam implements Serializable {

	private static final long serialVersionUID = -405007647409392923L;

	private String serialNo;// 发票唯一id
	private String expenseId;// 网报单据ID
	private String clientId;// 公共参数，应用在发票云的app_key
	private String ticketParam;// 公共参数
	/**
	 * The check flags are Strings, not booleans, so their encoding is whatever the caller and the
	 * receiver agree on; null means unset.
	 */
	private String checkBuyerName; // 是否校验抬头
	/**
	 * Has no inline comment, but like checkBuyerName it is a String flag stored as given.
	 */
	private String checkBuyerTaxNo;

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getExpenseId() {
		return expenseId;
	}

	public void setExpenseId(String expenseId) {
		this.expenseId = expenseId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getTicketParam() {
		return ticketParam;
	}

	public void setTicketParam(String ticketParam) {
		this.ticketParam = ticketParam;
	}

	public String getCheckBuyerName() {
		return checkBuyerName;
	}

	public void setCheckBuyerName(String checkBuyerName) {
		this.checkBuyerName = checkBuyerName;
	}

	public String getCheckBuyerTaxNo() {
		return checkBuyerTaxNo;
	}

	public void setCheckBuyerTaxNo(String checkBuyerTaxNo) {
		this.checkBuyerTaxNo = checkBuyerTaxNo;
	}
}
