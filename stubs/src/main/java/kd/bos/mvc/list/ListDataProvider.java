// Stand-in for the platform's ListDataProvider: the provider of a list's rows, one page at a time, from the list's
// entity with its fields and filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListDataProvider {

    private String entityName;
    private String selectFields = "id";
    private String orderBy;
    private List<QFilter> qFilters = new ArrayList<>();

    /** Sets what the list queries: its entity, the fields of its columns, its filters and order. */
    public void setQuery(String entityName, String selectFields, List<QFilter> qFilters, String orderBy) {
        this.entityName = entityName;
        this.selectFields = selectFields;
        this.qFilters = qFilters;
        this.orderBy = orderBy;
    }

    /** The rows from start (0-based), at most limit of them (all where limit is negative). */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection all = QueryServiceHelper.query(entityName, selectFields,
                qFilters.toArray(new QFilter[0]), orderBy);
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType(), null);
        int end = limit < 0 ? all.size() : Math.min(all.size(), start + limit);
        for (int i = Math.max(start, 0); i < end; i++) {
            page.add(all.get(i));
        }
        return page;
    }
}
