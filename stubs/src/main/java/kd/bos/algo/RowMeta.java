// Stand-in for the platform's RowMeta: the columns of a DataSet.
package kd.bos.algo;

import java.util.List;

/**
 * A name is looked up ignoring case, and the first field that matches wins. getFieldIndex throws
 * when no field matches, while getField returns null.
 */
public class RowMeta {

    private final Field[] fields;

    public RowMeta(List<String> names) {
        fields = names.stream().map(Field::new).toArray(Field[]::new);
    }

    /** Columns with their SQL types in the stand-in's database. */
    RowMeta(List<String> names, List<String> sqlTypes) {
        fields = new Field[names.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(names.get(i), sqlTypes.get(i), true);
        }
    }

    public Field[] getFields() {
        return fields;
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    public int getFieldCount() {
        return fields.length;
    }

    public Field getField(int index) {
        return fields[index];
    }

    public Field getField(String name) {
        int i = getFieldIndex(name, false);
        return i < 0 ? null : fields[i];
    }

    public int getFieldIndex(String name) {
        return getFieldIndex(name, true);
    }

    public int getFieldIndex(String name, boolean failIfMissing) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        if (failIfMissing) {
            throw new IllegalArgumentException("No field " + name + " in " + java.util.Arrays.toString(fields));
        }
        return -1;
    }
}
