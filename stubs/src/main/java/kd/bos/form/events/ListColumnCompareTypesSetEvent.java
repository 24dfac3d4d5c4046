// Stand-in for the platform's ListColumnCompareTypesSetEvent: a list column's filter being set up; a plug-in may give
// its drop-down items.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class ListColumnCompareTypesSetEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String listFieldKey;
    private List<?> comboItems = new ArrayList<>();

    public ListColumnCompareTypesSetEvent(Object source, String listFieldKey) {
        super(source);
        this.listFieldKey = listFieldKey;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public List<?> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<?> comboItems) {
        this.comboItems = comboItems;
    }
}
