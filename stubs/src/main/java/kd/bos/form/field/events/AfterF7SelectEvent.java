// Stand-in for the platform's AfterF7SelectEvent: the rows picked in a base-data (F7) selection list.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.ArrayList;
import java.util.List;
import kd.bos.entity.datamodel.ListSelectedRow;

public class AfterF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public AfterF7SelectEvent(Object source) {
        super(source);
    }

    private ListSelectedRow listSelectedRow;
    private List<Object> inputValues = new ArrayList<>();

    /** The row picked in the list; null where the value was typed in. */
    public ListSelectedRow getListSelectedRow() {
        return listSelectedRow;
    }

    public void setListSelectedRow(ListSelectedRow listSelectedRow) {
        this.listSelectedRow = listSelectedRow;
    }

    /** The ids of the values typed into the field. */
    public List<Object> getInputValues() {
        return inputValues;
    }

    public void setInputValues(List<Object> inputValues) {
        this.inputValues = inputValues;
    }
}
