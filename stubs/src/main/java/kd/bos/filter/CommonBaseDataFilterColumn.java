// Stand-in for the platform's CommonBaseDataFilterColumn: a common filter column on a base-data field (its items are
// the ids of the base data).
package kd.bos.filter;

public class CommonBaseDataFilterColumn extends CommonFilterColumn {

    public CommonBaseDataFilterColumn() {
    }

    public CommonBaseDataFilterColumn(String fieldName) {
        super(fieldName);
    }
}
