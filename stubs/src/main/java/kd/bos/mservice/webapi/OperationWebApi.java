// Stand-in for the platform's OperationWebApi: the web API service that saves bills from JSON and runs operations on
// them; it answers in JSON ({"success", "message", "data": {"successPkIds": [...]}}).
package kd.bos.mservice.webapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OperationWebApi {

    /**
     * Saves a new bill of the form from its JSON data. A nested object ({"applier": {"number": "x"}})
     * names a base-data record by its id or by its fields, looked up in the store.
     */
    @SuppressWarnings("unchecked")
    public String save(String formId, String data) {
        Map<String, Object> values = (Map<String, Object>) SerializationUtils.fromJsonString(data, Map.class);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(formId);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                value = findReference(bill, entry.getKey(), (Map<String, Object>) value);
            }
            bill.set(entry.getKey(), value);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        OperationResult result = OperationServiceHelper.executeOperate("save", formId, new Object[]{bill},
                OperateOption.create());
        return toJson(result, bill.getPkValue());
    }

    /** Runs an operation ("submit", "audit"...) on the bills named by {"ids": [...]}. */
    @SuppressWarnings("unchecked")
    public String executeOperationForWeb(String formId, String operationKey, String data) {
        Map<String, Object> values = (Map<String, Object>) SerializationUtils.fromJsonString(data, Map.class);
        List<Object> ids = new ArrayList<>();
        Object rawIds = values.get("ids");
        if (rawIds instanceof List) {
            for (Object id : (List<Object>) rawIds) {
                ids.add(id instanceof String ? Long.valueOf((String) id) : id);
            }
        }
        OperationResult result = OperationServiceHelper.executeOperate(operationKey, formId, ids.toArray(),
                OperateOption.create());
        return toJson(result, null);
    }

    /**
     * A reference named by its fields: its "id" when given, else the record of the field's base data whose
     * fields match; null when none matches.
     */
    private static Object findReference(DynamicObject bill, String property, Map<String, Object> fields) {
        if (fields.get("id") != null) {
            return fields.get("id");
        }
        Object prop = bill.getDynamicObjectType().getProperties().get(property);
        if (!(prop instanceof BasedataProp) || ((BasedataProp) prop).getBaseEntityId() == null) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            filters.add(new QFilter(field.getKey(), "=", field.getValue()));
        }
        DynamicObject found = BusinessDataServiceHelper.loadSingle(((BasedataProp) prop).getBaseEntityId(), "id",
                filters.toArray(new QFilter[0]));
        return found == null ? null : found.getPkValue();
    }

    private static String toJson(OperationResult result, Object savedPk) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", result.isSuccess());
        answer.put("message", result.getMessage());
        Map<String, Object> data = new LinkedHashMap<>();
        List<Object> pkIds = new ArrayList<>();
        for (Object pk : result.getSuccessPkIds()) {
            if (pk != null) {
                pkIds.add(pk);
            }
        }
        if (pkIds.isEmpty() && savedPk != null && result.isSuccess()) {
            pkIds.add(savedPk);
        }
        data.put("successPkIds", pkIds);
        answer.put("data", data);
        return SerializationUtils.toJsonString(answer);
    }
}
