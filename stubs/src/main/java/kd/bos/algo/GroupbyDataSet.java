// Stand-in for the platform's GroupbyDataSet: a grouping being built (sum, count, max, min, avg, finish), carried out
// as SQL.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class GroupbyDataSet {

    private final H2DataSet source;
    private final String[] groupFields;
    private final List<String> aggregates = new ArrayList<>();

    GroupbyDataSet(H2DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields == null ? new String[0] : groupFields;
    }

    private GroupbyDataSet add(String function, String field, String alias) {
        aggregates.add(function + "(" + H2DataSet.expression(field) + ") AS " + H2DataSet.column(alias));
        return this;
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
        String sql = "SELECT " + (sel.isEmpty() ? "*" : String.join(", ", sel)) + " FROM (" + source.sql() + ") t"
                + (cols.isEmpty() ? "" : " GROUP BY " + String.join(", ", cols));
        return new H2DataSet(sql, source.params().toArray());
    }
}
