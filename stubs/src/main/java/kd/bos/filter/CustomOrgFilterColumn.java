// Stand-in for the platform's CustomOrgFilterColumn: a filter column choosing organisations from its own drop-down.
package kd.bos.filter;

public class CustomOrgFilterColumn extends CommonFilterColumn {

    public CustomOrgFilterColumn() {
    }

    public CustomOrgFilterColumn(String fieldName) {
        super(fieldName);
    }
}
