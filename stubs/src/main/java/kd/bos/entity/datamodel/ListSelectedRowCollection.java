// Stand-in for the platform's ListSelectedRowCollection: the rows selected in a list.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    private static final long serialVersionUID = 1L;

    public ListSelectedRowCollection() {
    }

    public ListSelectedRowCollection(Collection<ListSelectedRow> rows) {
        super(rows);
    }

    /** The distinct ids of the bills of the rows, in order. */
    public Object[] getPrimaryKeyValues() {
        Set<Object> ids = new LinkedHashSet<>();
        for (ListSelectedRow row : this) {
            ids.add(row.getPrimaryKeyValue());
        }
        return ids.toArray();
    }

    /** One row per selected bill (the first of its entry rows). */
    public ListSelectedRowCollection getBillListSelectedRowCollection() {
        ListSelectedRowCollection bills = new ListSelectedRowCollection();
        Set<Object> ids = new LinkedHashSet<>();
        for (ListSelectedRow row : this) {
            if (ids.add(row.getPrimaryKeyValue())) {
                bills.add(row);
            }
        }
        return bills;
    }
}
