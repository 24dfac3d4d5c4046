/*
 * Names the expense entry and the expense-item field that a cost plugin works on.
 */
package kd.fi.er.formplugin.mob.costcompany;

public interface ICostCompanyProp {
    public String getExpenseEntryName();
    public String getExpenseItemKey();

}
