/*
 * Plain serializable bean whose properties are the event code, token type, expiry and error
 * details, with no logic of its own, so interpreting errcode or expires_in is left to the code
 * that reads it.
 */
package kd.fi.er.business.invoicecloud.request.bean;

import java.io.Serializable;

/**
 * 获取单据动态码返回体
 */
public class EventCodeRespBean implements Serializable {
	private static final long serialVersionUID = -588547713906776791L;

	private String event_code;

	private String token_type;

	/**
	 * A primitive int, so an unset or absent expiry reads as 0 rather than null.
	 */
	private int expires_in;

	private String errcode;

	private String description;

	public String getEvent_code() {
		return event_code;
	}

	public void setEvent_code(String event_code) {
		this.event_code = event_code;
	}

	public void setToken_type(String token_type) {
		this.token_type = token_type;
	}

	public String getToken_type() {
		return token_type;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public String getErrcode() {
		return errcode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
