// Stand-in for the platform's JoinDataSet: a join being built (on, select, finish), carried out as SQL.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each on call adds one equality, and the equalities are joined with AND. The left set is always
 * aliased a and the right set b. finish puts the left parameters before the right ones, in the
 * order of their placeholders. With no select, finish takes all columns of both sides, and with no
 * on it writes no ON clause. A type other than LEFT, RIGHT, FULL or CROSS, null included, gives an
 * inner join.
 */
public class JoinDataSet {

    private final H2DataSet left;
    private final H2DataSet right;
    private final JoinType type;
    private final List<String> conditions = new ArrayList<>();
    private final List<String> selects = new ArrayList<>();

    JoinDataSet(H2DataSet left, H2DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        conditions.add("a." + H2DataSet.column(leftField) + " = b." + H2DataSet.column(rightField));
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        for (String f : leftFields) {
            selects.add(H2DataSet.qualify("a", f));
        }
        for (String f : rightFields) {
            selects.add(H2DataSet.qualify("b", f));
        }
        return this;
    }

    /** Each field taken from the left side where it has it, else from the right. */
    public JoinDataSet select(String... fields) {
        List<String> leftNames = Arrays.asList(left.getRowMeta().getFieldNames());
        for (String f : fields) {
            String name = H2DataSet.splitAlias(f)[0].trim().toLowerCase();
            selects.add(H2DataSet.qualify(leftNames.contains(name) ? "a" : "b", f));
        }
        return this;
    }

    public DataSet finish() {
        String join = type == JoinType.LEFT ? "LEFT JOIN" : type == JoinType.RIGHT ? "RIGHT JOIN"
                : type == JoinType.FULL ? "FULL OUTER JOIN" : type == JoinType.CROSS ? "CROSS JOIN" : "INNER JOIN";
        String sel = selects.isEmpty() ? "a.*, b.*" : String.join(", ", selects);
        String sql = "SELECT " + sel + " FROM (" + left.sql() + ") a " + join + " (" + right.sql() + ") b"
                + (conditions.isEmpty() ? "" : " ON " + String.join(" AND ", conditions));
        List<Object> params = new ArrayList<>(left.params());
        params.addAll(right.params());
        return new H2DataSet(sql, params.toArray());
    }
}
