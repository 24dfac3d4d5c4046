// Stand-in for the platform's BatchImportPlugin: the base of import plug-ins. The import hands it its context (entity,
// options, the bills read from the file); save stores the bills in the entity, new or over the ones they match.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BatchImportPlugin {

    public static final String IMPORTTYPE_NEW = "new";

    protected ImportContext ctx;

    public ImportContext getCtx() {
        return ctx;
    }

    public void setCtx(ImportContext ctx) {
        this.ctx = ctx;
    }

    /** Imports the context's bills: hands them to save and logs how many were stored. */
    protected void importData() throws Throwable {
        List<ImportBillData> rows = new ArrayList<>(ctx.getRowDatas());
        ApiResult result = save(rows, ctx.getLogger());
        if (result != null && Boolean.TRUE.equals(result.getSuccess())) {
            // the ids of the bills stored (a plug-in's save may pass on fewer rows than it was given)
            ctx.getLogger().success(((Object[]) result.getData()).length);
        }
    }

    /**
     * Stores the bills in the context's entity. With the import type "new" each bill is a new record; otherwise a bill
     * with an "id", or whose key fields (option "KeyFields", else getDefaultKeyFields) match a stored record, is
     * written over that record ("override" logs and skips a bill that matches none).
     */
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        String entityNumber = ctx.getEntityNumber();
        String importType = (String) ctx.getOption().get("importtype");
        Object keyFieldsOption = ctx.getOption().get("KeyFields");
        String keyFields = keyFieldsOption != null ? keyFieldsOption.toString() : getDefaultKeyFields();
        List<DynamicObject> toSave = new ArrayList<>();
        for (ImportBillData row : rowdatas) {
            JSONObject data = row.getData();
            DynamicObject bill = null;
            if (!IMPORTTYPE_NEW.equals(importType) && importType != null) {
                bill = findStored(entityNumber, data, keyFields);
                if (bill == null && "override".equals(importType)) {
                    logger.log(row.getStartIndex(), "no stored record matches the key fields " + keyFields).fail();
                    continue;
                }
            }
            if (bill == null) {
                bill = BusinessDataServiceHelper.newDynamicObject(entityNumber);
            }
            fill(bill, data);
            toSave.add(bill);
        }
        Object[] ids = SaveServiceHelper.save(toSave.toArray(new DynamicObject[0]));
        ApiResult result = new ApiResult();
        result.setSuccess(true);
        result.setData(ids);
        return result;
    }

    private DynamicObject findStored(String entityNumber, JSONObject data, String keyFields) {
        Object id = data.get("id");
        if (id != null && !"".equals(id) && !"0".equals(id.toString())) {
            return BusinessDataServiceHelper.loadSingle(id, entityNumber);
        }
        if (keyFields == null || keyFields.isEmpty()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>();
        for (String key : keyFields.split(",")) {
            if (key.trim().isEmpty()) {
                // the import screen's KeyFields begins with a comma (",number,createorg")
                continue;
            }
            Object value = data.get(key.trim());
            if (value instanceof JSONObject) {
                JSONObject ref = (JSONObject) value;
                String prop = ref.containsKey("id") ? "id" : "number";
                filters.add(new QFilter(key.trim() + "." + prop, "=", ref.get(prop)));
            } else if (value != null) {
                filters.add(new QFilter(key.trim(), "=", value));
            } else {
                return null;
            }
        }
        DynamicObject[] found = BusinessDataServiceHelper.load(entityNumber, "id", filters.toArray(new QFilter[0]));
        return found.length == 0 ? null : BusinessDataServiceHelper.loadSingle(found[0].getPkValue(), entityNumber);
    }

    /** Sets the imported fields on a record: entries row by row, references resolved by id or number. */
    private void fill(DynamicObject obj, JSONObject data) {
        for (Map.Entry<String, Object> field : data.entrySet()) {
            String name = field.getKey();
            Object value = field.getValue();
            if (name.endsWith(".id") && name.indexOf('.') == name.length() - 3) {
                // "field.id": the field refers to the record of that id
                String refName = name.substring(0, name.length() - 3);
                obj.set(refName, reference(obj, refName, new JSONObject(Map.of("id", value))));
                continue;
            }
            if ("id".equals(name) || name.contains(".")) {
                continue;
            }
            if (value instanceof List) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
                // the imported rows (as read, or a list a plug-in put in their place) replace a stored record's rows
                rows.clear();
                for (Object item : (List<?>) value) {
                    if (item instanceof JSONObject) {
                        fill(rows.addNew(), (JSONObject) item);
                    }
                }
            } else if (value instanceof JSONObject) {
                obj.set(name, reference(obj, name, (JSONObject) value));
            } else if (value instanceof String && obj.getDynamicObjectType().getProperty(name) instanceof DateTimeProp) {
                // a date cell's text, read as the field's date
                obj.set(name, TypeUtils.castToDate(value));
            } else {
                obj.set(name, value);
            }
        }
    }

    private DynamicObject reference(DynamicObject owner, String name, JSONObject ref) {
        IDataEntityProperty prop = owner.getDynamicObjectType().getProperty(name);
        String baseEntity = prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId() : null;
        if (baseEntity != null) {
            DynamicObject found = ref.get("id") != null
                    ? BusinessDataServiceHelper.loadSingle(ref.get("id"), baseEntity)
                    : BusinessDataServiceHelper.loadSingle(baseEntity, "id,number,name",
                            new QFilter[] {new QFilter("number", "=", ref.getString("number"))});
            if (found != null) {
                return found;
            }
        }
        DynamicObject plain = new DynamicObject();
        for (Map.Entry<String, Object> e : ref.entrySet()) {
            if (!(e.getValue() instanceof JSONObject) && !(e.getValue() instanceof JSONArray)) {
                plain.set(e.getKey(), e.getValue());
            }
        }
        if (ref.get("id") != null) {
            plain.setPkValue(ref.get("id"));
        }
        return plain;
    }

    /** The fields a user may pick to match imported bills with stored ones. */
    public List<ComboItem> getOverrideFieldsConfig() {
        return new ArrayList<>();
    }

    /** The key fields used to match imported bills with stored ones when the user picks none. */
    public String getDefaultKeyFields() {
        return "number";
    }

    /** The import screen's controls that are locked. */
    public List<String> getDefaultLockUIs() {
        return new ArrayList<>();
    }
}
