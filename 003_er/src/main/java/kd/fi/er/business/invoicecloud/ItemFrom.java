/*
 * Six item sources, each mapped to a string code from "0" through "5" that getValue returns.
 */
package kd.fi.er.business.invoicecloud;

public enum ItemFrom {
	//事项来源 数据来源
	Manual("0"),
	InvoiceCloud("1"),
	OCR("2"),
	TripBusiness("3"),
	EntryImport("4"),
	Relation("5");

    private String value;

    ItemFrom(String str) {
        this.value = str;
    }

    public String getValue() {
        return value;
    }

}
