// Stand-in for the platform's GroupbyDataSet: a grouping being built (sum, count, max, min, avg, finish), carried out
// as SQL.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class GroupbyDataSet {

    private final H2DataSet source;
    private final String[] groupFields;
    private final List<String> aggregates = new ArrayList<>();
    /** {field, valueField} of each minP. */
    private final List<String[]> minPayloads = new ArrayList<>();

    GroupbyDataSet(H2DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields == null ? new String[0] : groupFields;
    }

    private GroupbyDataSet add(String function, String field, String alias) {
        String arg = H2DataSet.expression(field);
        if (("SUM".equals(function) || "AVG".equals(function)) && isText(field)) {
            // A column of an empty query has no type of its own (it is kept as text); it is summed as a number.
            arg = "CAST(" + arg + " AS DECIMAL(38,10))";
        }
        aggregates.add(function + "(" + arg + ") AS " + H2DataSet.column(alias));
        return this;
    }

    private boolean isText(String field) {
        Field f = source.getRowMeta().getField(field.trim());
        return f != null && f.sqlType() != null && f.sqlType().startsWith("VARCHAR");
    }

    public GroupbyDataSet sum(String field) {
        return add("SUM", field, field);
    }

    public GroupbyDataSet sum(String field, String alias) {
        return add("SUM", field, alias);
    }

    public GroupbyDataSet max(String field) {
        return add("MAX", field, field);
    }

    public GroupbyDataSet max(String field, String alias) {
        return add("MAX", field, alias);
    }

    public GroupbyDataSet min(String field) {
        return add("MIN", field, field);
    }

    public GroupbyDataSet min(String field, String alias) {
        return add("MIN", field, alias);
    }

    /** The least value of the field and, under valueField's name, the valueField of the row that has it. */
    public GroupbyDataSet minP(String field, String valueField) {
        minPayloads.add(new String[]{field, valueField});
        return this;
    }

    public GroupbyDataSet avg(String field) {
        return add("AVG", field, field);
    }

    public GroupbyDataSet count() {
        aggregates.add("COUNT(*) AS \"count\"");
        return this;
    }

    public GroupbyDataSet count(String alias) {
        aggregates.add("COUNT(*) AS " + H2DataSet.column(alias));
        return this;
    }

    public DataSet finish() {
        List<String> cols = new ArrayList<>();
        for (String f : groupFields) {
            cols.add(H2DataSet.column(f));
        }
        List<String> sel = new ArrayList<>(cols);
        sel.addAll(aggregates);
        String from = source.sql();
        if (!minPayloads.isEmpty()) {
            // The payload of the first row by the field, in each group, as a column of every row.
            List<String> windows = new ArrayList<>();
            for (int i = 0; i < minPayloads.size(); i++) {
                String field = H2DataSet.expression(minPayloads.get(i)[0]);
                windows.add("FIRST_VALUE(" + H2DataSet.expression(minPayloads.get(i)[1]) + ") OVER ("
                        + (cols.isEmpty() ? "" : "PARTITION BY " + String.join(", ", cols) + " ") + "ORDER BY " + field
                        + " NULLS LAST) AS \"minp_" + i + "\"");
                sel.add("MIN(" + field + ") AS " + H2DataSet.column(minPayloads.get(i)[0]));
                sel.add("MIN(\"minp_" + i + "\") AS " + H2DataSet.column(minPayloads.get(i)[1]));
            }
            from = "SELECT t.*, " + String.join(", ", windows) + " FROM (" + from + ") t";
        }
        String sql = "SELECT " + (sel.isEmpty() ? "*" : String.join(", ", sel)) + " FROM (" + from + ") t"
                + (cols.isEmpty() ? " HAVING COUNT(*) > 0" : " GROUP BY " + String.join(", ", cols));
        return new H2DataSet(sql, source.params().toArray());
    }
}
