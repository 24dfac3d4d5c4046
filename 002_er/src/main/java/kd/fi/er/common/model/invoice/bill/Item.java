/*
 * Gives each expense item kind the property name of its offset flag: isoffset for trip rows,
 * offset for expense rows.
 */
package kd.fi.er.common.model.invoice.bill;

public enum Item {
    TripItem("isoffset"),ExpenseItem("offset");
    private final String isOffsetKey;
    Item(String isOffsetKey){
        this.isOffsetKey = isOffsetKey;
    }

    public String getIsOffsetKey() {
        return isOffsetKey;
    }
}
