/*
 * Four constants, each paired with a single-digit string code from "0" to "3" that getValue
 * returns.
 */
package kd.fi.er.business.invoicecloud;

public enum HeadInvoiceStatus {
	
	NO_INVOICE("0"), IS_ALL_EINVOICE("1"), IS_NOT_ALL_EINVOICE("2"), OTHER("3");
	private String value;
	HeadInvoiceStatus(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
