// Stand-in for the platform's OrgList: a list control of organisation-scoped base data (e.g. a mobile F7 list).
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.events.ListSelectedListener;

public class OrgList extends BillList {

    private final List<ListSelectedListener> listSelectedListeners = new ArrayList<>();

    public void addListSelectedListener(ListSelectedListener listener) {
        listSelectedListeners.add(listener);
    }

    public List<ListSelectedListener> getListSelectedListeners() {
        return listSelectedListeners;
    }
}
