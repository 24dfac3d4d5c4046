// Stand-in for the platform's ColumnDesc: a column of a list, by the key of its field.
package kd.bos.entity.list.column;

public class ColumnDesc {

    private final String key;

    public ColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
