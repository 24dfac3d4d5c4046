// Stand-in for the platform's IDataModel: a form's data (one bill: header fields and entry rows) as its plug-ins see
// it. The stand-in's model (kd.bos.mvc.bill.BillModel) holds one DynamicObject and fires the events.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    IDataEntityProperty getProperty(String name);

    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryRowCount(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryRow(String entryKey, int row);

    void deleteEntryRows(String entryKey, int[] rows);

    void deleteEntryData(String entryKey);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void beginInit();

    void endInit();

    void updateCache();

    /** The value of a sub-entry field: row "row" of the sub-entry under row "parentRow" of its entry. */
    default Object getValue(String name, int row, int parentRow) {
        DynamicObject subRow = findSubEntryRow(name, row, parentRow);
        return subRow == null ? null : subRow.get(name);
    }

    /** Sets a sub-entry field (see getValue(name, row, parentRow)); the stand-in's model also fires the change. */
    default void setValue(String name, Object value, int row, int parentRow) {
        DynamicObject subRow = findSubEntryRow(name, row, parentRow);
        if (subRow != null) {
            subRow.set(name, value);
        }
    }

    /** The sub-entry row holding the field: searched through the entries of the header. */
    private DynamicObject findSubEntryRow(String name, int row, int parentRow) {
        DynamicObject header = getDataEntity(true);
        DynamicObject candidate = null;
        for (kd.bos.dataentity.metadata.IDataEntityProperty entryProp : header.getDynamicObjectType().getProperties()) {
            Object entry = header.get(entryProp.getName());
            if (!(entry instanceof DynamicObjectCollection) || ((DynamicObjectCollection) entry).size() <= parentRow
                    || parentRow < 0) {
                continue;
            }
            DynamicObject parent = ((DynamicObjectCollection) entry).get(parentRow);
            for (kd.bos.dataentity.metadata.IDataEntityProperty subProp : parent.getDynamicObjectType().getProperties()) {
                Object sub = parent.get(subProp.getName());
                if (sub instanceof DynamicObjectCollection && ((DynamicObjectCollection) sub).size() > row && row >= 0) {
                    DynamicObject subRow = ((DynamicObjectCollection) sub).get(row);
                    if (subRow.getDynamicObjectType().getProperties().get(name) != null) {
                        return subRow;
                    }
                    candidate = candidate == null ? subRow : candidate;
                }
            }
        }
        // A field not yet set on any row: the first sub-entry row at that place.
        return candidate;
    }

    /** Sets a base data field of an entry row to the record with this number. */
    void setItemValueByNumber(String name, String number, int rowIndex);

    /** The text that tells what changed since the data was loaded; blank when nothing did. */
    String getChangeDesc();

    /** Sets a variable of the model's context (a switch for the model's own behaviour). */
    void putContextVariable(String name, Object value);

    void removeContextVariable(String name);

    /** Creates one entry row per row of the setter, with its values; returns the new rows' indexes. */
    default int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        int[] rows = new int[valueSetter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = createNewEntryRow(entryKey);
            for (String field : valueSetter.getFields()) {
                setValue(field, valueSetter.getValue(field, i), rows[i]);
            }
        }
        return rows;
    }
}
