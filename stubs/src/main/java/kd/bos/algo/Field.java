// Stand-in for the platform's Field: a column of a DataSet.
package kd.bos.algo;

public class Field {

    private final String name;
    private final String alias;
    /** The column's SQL type in the stand-in's database, where known. */
    private String sqlType;

    public Field(String name) {
        this(name, name);
    }

    public Field(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    Field(String name, String sqlType, boolean typed) {
        this(name, name);
        this.sqlType = sqlType;
    }

    String sqlType() {
        return sqlType;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return name;
    }
}
