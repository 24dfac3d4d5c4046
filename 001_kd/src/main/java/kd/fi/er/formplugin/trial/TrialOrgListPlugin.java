/*
 * Expands a list filter on the function field so that choosing the value book matches the sixteen
 * booking functions held in billList. setFilter lets the base class build the filters first, then
 * replaces each matching function filter in the event's filter list with an "in" filter.
 */
package kd.fi.er.formplugin.trial;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

public class TrialOrgListPlugin extends AbstractListPlugin {

    private static final List<String> billList = new ArrayList<String>();

    static {
        // Function values the book filter expands to. The static list is shared by all instances
        // and placed directly into the new filters.
        billList.add("travelnoone_train");
        billList.add("travelnoone_hotel");
        billList.add("travelnoone_domair");
        billList.add("travelnoone_car");
        billList.add("didi_car");
        billList.add("corp_train");
        billList.add("corp_inthotel");
        billList.add("corp_intair");
        billList.add("corp_hotel");
        billList.add("corp_domair");
        billList.add("corp_car");
        billList.add("bee_train");
        billList.add("bee_intair");
        billList.add("bee_hotel");
        billList.add("bee_domair");
        billList.add("bee_car");
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        int size = qFilters.size();
        // The loop runs from the end because a matching filter is removed and a replacement
        // appended. Going backwards, neither change shifts an index that has not yet been visited.
        for (int i = size - 1; i >= 0; i--) {
            QFilter filter = qFilters.get(i);
            if (StringUtils.equalsIgnoreCase("function", filter.getProperty())) {
                // For a list value containing book, the sixteen codes are appended to that same
                // list, which becomes an "in" filter, so book stays in it: ["book","x"] becomes in
                // ["book","x", plus sixteen codes]. A single value equal to book, ignoring case,
                // becomes in the sixteen codes alone.
                if (filter.getValue() instanceof List) {
                    List<String> list = (ArrayList<String>) filter.getValue();
                    if (list.contains("book")) {
                        list.addAll(billList);
                        qFilters.remove(filter);
                        qFilters.add(new QFilter("function", "in", list));
                    }
                } else {
                    if (filter.getValue() != null
                            && StringUtils.equalsIgnoreCase("book", filter.getValue().toString())) {
                        qFilters.remove(filter);
                        qFilters.add(new QFilter("function", "in", billList));
                    }
                }
            }
        }
    }
}
