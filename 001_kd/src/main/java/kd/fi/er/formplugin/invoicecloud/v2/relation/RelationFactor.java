/*
 * Immutable description of one relation factor: key holds a code such as 1101, num a field
 * identifier, name a localized label, and type its group, invoice or bill.
 */
package kd.fi.er.formplugin.invoicecloud.v2.relation;

public class RelationFactor {

    private String key;
    private String num;
    private String name;
    private String type;

    public RelationFactor(String key, String num, String name, String type) {
        this.key = key;
        this.num = num;
        this.name = name;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
