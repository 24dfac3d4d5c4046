// Stand-in for the platform's EntryGrid: the grid control of an entry.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;

public class EntryGrid extends AbstractGrid {
    private int[] selectRows = new int[0];
    /** Column properties set at run time: column key -> property -> value. */
    private final Map<String, Map<String, Object>> columnProperties = new HashMap<>();

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int[] rows, int focusRow) {
        this.selectRows = rows.clone();
        if (focusRow >= 0 && getModel() != null) {
            getModel().setEntryCurrentRowIndex(getKey(), focusRow);
        }
    }

    public void setColumnProperty(String columnKey, String property, Object value) {
        columnProperties.computeIfAbsent(columnKey, k -> new HashMap<>()).put(property, value);
    }

    public Object getColumnProperty(String columnKey, String property) {
        Map<String, Object> props = columnProperties.get(columnKey);
        return props == null ? null : props.get(property);
    }

    public EntryData getEntryData() {
        return new EntryData(getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    /** Whether the user must fill in the column (recorded as the column's "mustInput" property). */
    public void setMustInput(String columnKey, boolean mustInput) {
        setColumnProperty(columnKey, "mustInput", mustInput);
    }

    /** Sets a field's display format from a currency (its amount precision and sign): recorded as the column's "fmt". */
    public void setFmtInfo(kd.bos.dataentity.metadata.IDataEntityProperty property, DynamicObject currency) {
        setColumnProperty(property.getName(), "fmt", currency);
    }

    private final java.util.List<Object[]> updatedCellFmts = new java.util.ArrayList<>();

    /** Redraws the cell of the column in the row with the column's format; the cells asked for are recorded. */
    public void updateCellFmt(String columnKey, int rowIndex) {
        updatedCellFmts.add(new Object[] {columnKey, rowIndex, getColumnProperty(columnKey, "fmt")});
    }

    public java.util.List<Object[]> getUpdatedCellFmts() {
        return updatedCellFmts;
    }
}
