// Stand-in for the platform's BillModel: the data of an open form over one DynamicObject (one bill: header fields and
// entry rows). setValue fires propertyChanged to the form's plug-ins (not between beginInit and endInit); entry rows
// created and deleted fire the row events; a base data field set to an id refers to the stored record of that id.
package kd.bos.mvc.bill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Keeps the bill's data in memory, and data copied from the store by load and by base data
 * lookups. Fields are found on the header first, then on entry rows, then on sub-entry rows under
 * the current row of their entry. Each set goes through convert and round and fires
 * propertyChanged only when the value really changed. Row creation and deletion also fire their
 * plug-in events, but only while initLevel is zero.
 */
public class BillModel extends AbstractFormDataModel implements IBillModel {

    private DynamicObject data;
    private List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, Object> contextVariables = new HashMap<>();
    private final Set<String> changedFields = new LinkedHashSet<>();
    private int initLevel;
    private boolean changed;

    public BillModel(String entityNumber) {
        this.data = new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
    }

    /** The plug-ins the model's events go to (the view's). */
    public void setPlugins(List<AbstractFormPlugin> plugins) {
        this.plugins = plugins;
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    @Override
    public void load(Object pkValue) {
        DynamicObject stored = MemoryStore.get().find(getDataEntityType().getName(), pkValue);
        if (stored != null) {
            data = MemoryStore.copy(stored);
            changed = false;
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // includeEntry is ignored in this stub; the same object, with its entry rows, is returned
        // either way.
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        DynamicObjectType type = data.getDynamicObjectType();
        return type instanceof MainEntityType ? (MainEntityType) type
                : EntityMetadataCache.getDataEntityType(type.getName());
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        DynamicObjectType type = data.getDynamicObjectType();
        IDataEntityProperty p = type instanceof EntityType ? ((EntityType) type).findProperty(name)
                : type.getProperty(name);
        if (p == null) {
            String entry = entryOf(name);
            p = entry == null ? null : rowType(entry).getProperty(name);
        }
        return p;
    }

    /** The entry (or sub-entry) whose rows hold the field; null for a header field or a field of no known entry. */
    private String entryOf(String field) {
        if (data.getDynamicObjectType().getProperty(field) != null) {
            return null;
        }
        for (IDataEntityProperty p : data.getDynamicObjectType().getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectType rowType = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
                if (rowType.getProperty(field) != null) {
                    return p.getName();
                }
                for (IDataEntityProperty sub : rowType.getProperties()) {
                    if (sub instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) sub)
                            .getDynamicCollectionItemPropertyType().getProperty(field) != null) {
                        return sub.getName();
                    }
                }
            }
        }
        return null;
    }

    private DynamicObjectType rowType(String entryKey) {
        return collection(entryKey).getDynamicObjectType();
    }

    /** The rows of an entry; a sub-entry's rows are those under the current row of its entry. */
    private DynamicObjectCollection collection(String entryKey) {
        if (!(data.getDynamicObjectType().getProperty(entryKey) instanceof DynamicCollectionProperty)) {
            for (IDataEntityProperty p : data.getDynamicObjectType().getProperties()) {
                if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p)
                        .getDynamicCollectionItemPropertyType().getProperty(entryKey) instanceof DynamicCollectionProperty) {
                    DynamicObjectCollection parents = data.getDynamicObjectCollection(p.getName());
                    // A sub-entry's rows depend on which row of its parent entry is current, so
                    // switching that current row switches the collection returned.
                    int parentRow = getEntryCurrentRowIndex(p.getName());
                    if (parentRow >= 0 && parentRow < parents.size()) {
                        return parents.get(parentRow).getDynamicObjectCollection(entryKey);
                    }
                }
            }
        }
        return data.getDynamicObjectCollection(entryKey);
    }

    /** The object a field lives on: the header, or the given row (the current row where row < 0) of its entry. */
    private DynamicObject owner(String field, int row) {
        String entry = entryOf(field);
        // A field that is neither on the header nor on a known entry falls back, when a row is
        // given, to the first entry that has that many rows.
        if (entry == null && row >= 0 && data.getDynamicObjectType().getProperty(field) == null) {
            for (IDataEntityProperty p : data.getDynamicObjectType().getProperties()) {
                if (p instanceof DynamicCollectionProperty && data.getDynamicObjectCollection(p.getName()).size() > row) {
                    entry = p.getName();
                    break;
                }
            }
        }
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = collection(entry);
        int index = row >= 0 ? row : getEntryCurrentRowIndex(entry);
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Object getValue(String name) {
        DynamicObject owner = owner(name, -1);
        return owner == null ? null : owner.get(name);
    }

    @Override
    public Object getValue(String name, int row) {
        DynamicObject owner = owner(name, row);
        return owner == null ? null : owner.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        String entry = entryOf(name);
        setValue(name, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject owner = owner(name, row);
        String parent = parentEntryOf(entryOf(name));
        set(owner, name, value, owner == data ? 0 : Math.max(row, 0), parent == null ? -1 : getEntryCurrentRowIndex(parent));
    }

    /** Sets a sub-entry field: row "row" of the sub-entry under row "parentRow" of its entry; fires the change. */
    @Override
    public void setValue(String name, Object value, int row, int parentRow) {
        if (isEntryField(name)) {
            setValue(name, value, row);
            return;
        }
        set(subEntryRow(name, row, parentRow), name, value, row, parentRow);
    }

    /** A field of an entry of the bill itself (not of a sub-entry): its parent row plays no part. */
    private boolean isEntryField(String name) {
        String entry = entryOf(name);
        return entry != null && parentEntryOf(entry) == null;
    }

    @Override
    public Object getValue(String name, int row, int parentRow) {
        if (isEntryField(name)) {
            return getValue(name, row);
        }
        DynamicObject owner = subEntryRow(name, row, parentRow);
        return owner == null ? null : owner.get(name);
    }

    private void set(DynamicObject owner, String name, Object value, int row, int parentRow) {
        if (owner == null) {
            return;
        }
        Object old = owner.get(name);
        Object v = round(owner, owner.getDynamicObjectType().getProperty(name),
                convert(owner.getDynamicObjectType().getProperty(name), value));
        owner.set(name, v);
        // The value is stored even when unchanged, but the change flag and the events are skipped.
        // For example, BigDecimal 1.0 and 1.00 count as the same value.
        if (same(old, v)) {
            return;
        }
        changed = true;
        changedFields.add(name);
        if (initLevel == 0) {
            PropertyChangedArgs e = new PropertyChangedArgs(owner.getDynamicObjectType().getProperty(name),
                    new ChangeData[] {new ChangeData(row, parentRow, owner, old, v)});
            for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
                p.propertyChanged(e);
            }
        }
    }

    /** The entry whose rows hold the sub-entry; null where the key is no sub-entry. */
    private String parentEntryOf(String entryKey) {
        if (entryKey == null || data.getDynamicObjectType().getProperty(entryKey) instanceof DynamicCollectionProperty) {
            return null;
        }
        for (IDataEntityProperty p : data.getDynamicObjectType().getProperties()) {
            if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p)
                    .getDynamicCollectionItemPropertyType().getProperty(entryKey) instanceof DynamicCollectionProperty) {
                return p.getName();
            }
        }
        return null;
    }

    /**
     * Row "row" of the sub-entry holding the field, under row "parentRow" of its entry; for a field of no known
     * sub-entry, the row at that place of the first sub-entry that has one.
     */
    private DynamicObject subEntryRow(String field, int row, int parentRow) {
        String sub = entryOf(field);
        String parent = parentEntryOf(sub);
        for (IDataEntityProperty p : data.getDynamicObjectType().getProperties()) {
            if (!(p instanceof DynamicCollectionProperty) || (parent != null && !parent.equals(p.getName()))) {
                continue;
            }
            DynamicObjectCollection parents = data.getDynamicObjectCollection(p.getName());
            if (parentRow < 0 || parentRow >= parents.size()) {
                continue;
            }
            for (IDataEntityProperty s : parents.get(parentRow).getDynamicObjectType().getProperties()) {
                if (s instanceof DynamicCollectionProperty && (parent == null || s.getName().equals(sub))) {
                    DynamicObjectCollection rows = parents.get(parentRow).getDynamicObjectCollection(s.getName());
                    if (row >= 0 && row < rows.size()) {
                        return rows.get(row);
                    }
                }
            }
        }
        return null;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b);
    }

    /** An amount rounded to the precision of the currency in its currency field (on its row, else the header). */
    private Object round(DynamicObject owner, IDataEntityProperty prop, Object value) {
        String currencyField = prop instanceof AmountProp ? ((AmountProp) prop).getControlPropName() : null;
        if (currencyField == null || !(value instanceof BigDecimal)) {
            return value;
        }
        // For example, a precision of 2 with the amount 3.456 gives 3.46 by HALF_UP rounding; a
        // currency without amtprecision leaves the amount as it is.
        Object currency = owner.getDynamicObjectType().getProperty(currencyField) != null ? owner.get(currencyField)
                : data.get(currencyField);
        return currency instanceof DynamicObject && ((DynamicObject) currency).containsProperty("amtprecision")
                ? ((BigDecimal) value).setScale(((DynamicObject) currency).getInt("amtprecision"), RoundingMode.HALF_UP)
                : value;
    }

    /**
     * A value as the field takes it: a base data field takes the record of an id, a multi-select base data field rows
     * referring to the records of an array of ids (or of records, or of another such field's rows), a decimal field a
     * BigDecimal (0 for null or ""), a text or combo field a text, a boolean field set to 0/1 (or a text of it)
     * false/true.
     */
    private static Object convert(IDataEntityProperty prop, Object value) {
        if (prop instanceof MulBasedataProp && (value instanceof Object[] || value instanceof List)) {
            MulBasedataProp mul = (MulBasedataProp) prop;
            DynamicObjectCollection rows = new DynamicObjectCollection(mul.getDynamicCollectionItemPropertyType(), null);
            for (Object id : value instanceof List ? ((List<?>) value).toArray() : (Object[]) value) {
                // a row of such a field gives the record it refers to, a record its own id
                mul.getRefIdProp().setValue(rows.addNew(), !(id instanceof DynamicObject) ? id
                        : ((DynamicObject) id).containsProperty(MulBasedataProp.BASEDATA_FIELD)
                        ? ((DynamicObject) id).get(MulBasedataProp.BASEDATA_FIELD + "_id") : ((DynamicObject) id).getPkValue());
            }
            return rows;
        }
        if (prop instanceof DynamicComplexProperty && !(value instanceof DynamicObject)) {
            // The values null, "" and "0" all clear a reference. An id that is not in the store
            // still gives an object of the referenced type that carries that id.
            if (value == null || "".equals(value) || "0".equals(value.toString())) {
                return null;
            }
            DynamicObjectType refType = ((DynamicComplexProperty) prop).getComplexType();
            DynamicObject ref = prop instanceof ItemClassProp ? MemoryStore.get().findInAnyEntity(value)
                    : refType == null ? null : MemoryStore.get().find(refType.getName(), value);
            return ref != null ? MemoryStore.copy(ref) : new DynamicObject(refType, value);
        }
        if (prop != null && prop.getPropertyType() == BigDecimal.class && !(value instanceof BigDecimal)) {
            // a cleared decimal (null or "") holds its default 0, as on the platform
            return value == null || "".equals(value) ? BigDecimal.ZERO : new BigDecimal(value.toString());
        }
        if (prop != null && prop.getPropertyType() == Boolean.class && (value instanceof Number || value instanceof String)) {
            return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
        }
        if (prop != null && prop.getPropertyType() == String.class && value instanceof Number) {
            return value.toString();
        }
        if (prop instanceof kd.bos.entity.property.MulBasedataProp && value == null) {
            return new DynamicObjectCollection(
                    ((kd.bos.entity.property.MulBasedataProp) prop).getDynamicCollectionItemPropertyType(), null);
        }
        return value;
    }

    @Override
    public void setItemValueByNumber(String name, String number, int rowIndex) {
        IDataEntityProperty prop = getProperty(name);
        DynamicObjectType refType = prop instanceof DynamicComplexProperty
                ? ((DynamicComplexProperty) prop).getComplexType() : null;
        List<DynamicObject> found = refType == null ? new ArrayList<>()
                : MemoryStore.get().load(refType.getName(), new QFilter[] {new QFilter("number", "=", number)});
        setValue(name, found.isEmpty() ? null : found.get(0), rowIndex);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return collection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = collection(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return collection(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        int size = collection(entryKey).size();
        // A remembered row that is past the end falls back to row 0, or to -1 when the entry is
        // empty.
        return row != null && row < size ? row : size > 0 ? 0 : -1;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = collection(entryKey);
        String parent = parentEntryOf(entryKey);
        int parentRow = parent == null ? -1 : getEntryCurrentRowIndex(parent);
        int[] indexes = new int[count];
        RowDataEntity[] added = new RowDataEntity[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = rows.addNew();
            // The seq value is 1-based, and the primary key starts at 0 until the row is saved.
            row.set("seq", rows.size());
            row.setPkValue(0L);
            indexes[i] = rows.size() - 1;
            added[i] = new RowDataEntity(indexes[i], parentRow, row);
        }
        if (count > 0) {
            currentRows.put(entryKey, indexes[count - 1]);
            changed = true;
            fire(p -> p.afterAddRow(new AfterAddRowEventArgs(entryProp(entryKey), added)));
        }
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[] {row});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(entryProp(entryKey), rows);
        fire(p -> p.beforeDeleteRow(before));
        if (before.isCancel()) {
            return;
        }
        DynamicObjectCollection entry = collection(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        // Removing from the highest index down keeps the lower indexes valid. Out-of-range indexes
        // are skipped, yet they still reach afterDeleteRow.
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size()) {
                entry.remove(sorted[i]);
            }
        }
        for (int i = 0; i < entry.size(); i++) {
            entry.get(i).set("seq", i + 1); // the rows left are numbered anew, as the grid shows them
        }
        changed = true;
        fire(p -> p.afterDeleteRow(new AfterDeleteRowEventArgs(entryProp(entryKey), rows)));
    }

    @Override
    public void deleteEntryData(String entryKey) {
        collection(entryKey).clear();
        changed = true;
        fire(p -> p.afterDeleteEntry(new AfterDeleteEntryEventArgs(entryProp(entryKey))));
    }

    private EntryProp entryProp(String entryKey) {
        return new EntryProp(entryKey, rowType(entryKey));
    }

    private void fire(java.util.function.Consumer<AbstractFormPlugin> event) {
        if (initLevel == 0) {
            new ArrayList<>(plugins).forEach(event);
        }
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
        if (!changed) {
            changedFields.clear();
        }
    }

    @Override
    public String getChangeDesc() {
        return String.join(", ", changedFields);
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        // Clamped at zero, so an extra endInit cannot leave events muted by a later beginInit.
        initLevel = Math.max(0, initLevel - 1);
    }

    /**
     * This method has an empty body in this stub, so nothing is written to any cache.
     */
    @Override
    public void updateCache() {
    }

    @Override
    public void putContextVariable(String name, Object value) {
        contextVariables.put(name, value);
    }

    @Override
    public void removeContextVariable(String name) {
        contextVariables.remove(name);
    }
}
