// Stand-in for the integration application's ISCDataCopyService (isc.iscb), with the outside budget system it reaches:
// schemes ("isc_data_copy": number, entity, link, rows "fieldmap" source -> target, "entry.field" for entry rows)
// translate bills; connections ("isc_database_link" by number) reach the budget system, whose budgets
// ("isc_budget": number, org, item, amount, used, currency, currencyname) check, answer and take what a bill sends,
// and whose approval records ("isc_approve": bill, type 0 applicant / 1 approval / 2 next approver, personid,
// personname, personnumber, createtime, ispass, opinion, aactdefname) getApprove answers for a bill.
package kd.bos.servicehelper.app;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class ISCDataCopyService {

    /** The bills translated by the scheme: {success, data: [target bill]} or {success: false, msg}. */
    public Map<String, Object> translate(String number, List<Map<String, Object>> bills) {
        DynamicObject scheme = byNumber("isc_data_copy", number);
        if (scheme == null) {
            return result(false, "msg", "集成方案" + number + "不存在");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> bill : bills) {
            data.add(map(scheme, bill));
        }
        return result(true, "data", data);
    }

    /** A facade of the connection's system; the budget system's syncData4ng answers its budget methods as JSON. */
    public Object callFacadeService(String linkNumber, String facade, Map<String, Object> params) {
        if (byNumber("isc_database_link", linkNumber) == null) {
            throw new KDBizException("集成云连接配置" + linkNumber + "不存在");
        }
        if (facade.endsWith(":getApprove")) {
            return approves(String.valueOf(params.get("billId")));
        }
        if (!facade.endsWith(":syncData4ng")) {
            throw new KDBizException("目标系统没有服务" + facade);
        }
        String method = (String) params.get("method");
        Map<Object, BigDecimal> sent = sent(JSON.parseObject(String.valueOf(params.get("dataJson"))));
        JSONObject answer = new JSONObject(true);
        switch (method) {
            case "checkEASBillBudget":
                for (Map.Entry<Object, BigDecimal> e : sent.entrySet()) {
                    DynamicObject budget = (DynamicObject) e.getKey();
                    if (e.getValue().compareTo(balance(budget)) > 0) {
                        throw new KDBizException(String.format("预算%s可用余额%s,本次占用%s,预算不足", budget.getString("number"),
                                balance(budget).toPlainString(), e.getValue().toPlainString()));
                    }
                }
                answer.put("success", true);
                break;
            case "checkEASBillBudgetReturn":
                answer.put("isOverBudget", sent.entrySet().stream().anyMatch(e -> e.getValue()
                        .compareTo(balance((DynamicObject) e.getKey())) > 0));
                break;
            case "queryEASBillBudget":
                JSONArray data = new JSONArray();
                for (Object key : sent.keySet()) {
                    DynamicObject budget = (DynamicObject) key;
                    data.add(new JSONObject(true).fluentPut("success", true).fluentPut("budgetamount", balance(budget))
                            .fluentPut("currencyNumber", budget.getString("currency"))
                            .fluentPut("currencyName", budget.getString("currencyname")));
                }
                answer.put("budgetdata", data);
                break;
            default:
                throw new KDBizException("目标系统没有方法" + method);
        }
        return answer.toJSONString();
    }

    /** The outside bill's approval records in their order, as JSON: texts, the type a number, the time in ms. */
    private static String approves(String billId) {
        JSONArray answer = new JSONArray();
        for (DynamicObject record : MemoryStore.get().load("isc_approve", new QFilter[] {new QFilter("bill", "=", billId)})) {
            JSONObject node = new JSONObject(true).fluentPut("type", record.getInt("type"));
            for (String field : new String[] {"personid", "personname", "personnumber", "ispass", "opinion", "aactdefname"}) {
                if (record.get(field) != null) {
                    node.put(field, record.getString(field));
                }
            }
            if (record.getDate("createtime") != null) {
                node.put("createtime", record.getDate("createtime").getTime());
            }
            answer.add(node);
        }
        return answer.toJSONString();
    }

    /**
     * Runs a start scheme for the bill of the filter's id: the translated bill takes its budgets in the budget system
     * (state S), or takes none where one would be overdrawn (state F).
     */
    public Map<String, Object> syncExecute(String number, Map<String, Object> filter) {
        DynamicObject scheme = byNumber("isc_data_copy", number);
        DynamicObject bill = scheme == null ? null : MemoryStore.get().find(scheme.getString("entity"), filter.get("id"));
        if (bill == null) {
            return result(false, "msg", "启动方案执行失败{" + (scheme == null ? "启动方案" + number + "不存在"
                    : "单据" + filter.get("id") + "不存在") + "}");
        }
        Map<Object, BigDecimal> sent = sent((JSONObject) JSON.toJSON(map(scheme, plain(bill))));
        boolean enough = sent.entrySet().stream().allMatch(e -> e.getValue().compareTo(balance((DynamicObject) e.getKey())) <= 0);
        String execution = "EXEC-" + MemoryStore.get().genLongId();
        if (enough) {
            for (Map.Entry<Object, BigDecimal> e : sent.entrySet()) {
                DynamicObject budget = (DynamicObject) e.getKey();
                budget.set("used", amount(budget, "used").add(e.getValue()));
                MemoryStore.get().save(budget);
            }
            DynamicObject mapping = MemoryStore.get().newDynamicObject("isc_data_mapping");
            mapping.set("scheme", number);
            mapping.set("source", String.valueOf(filter.get("id")));
            mapping.set("target", execution);
            MemoryStore.get().save(mapping);
        }
        Map<String, Object> result = result(true, "execution_state", enough ? "S" : "F");
        result.put("trigger_number", number);
        result.put("execution_number", execution);
        return result;
    }

    /** The target system's id of a bill a scheme synced, with the scheme's connection (TAR_LINK). */
    public Map<String, Object> findMappingValue(String number, String businessKey, int extendType) {
        List<DynamicObject> found = MemoryStore.get().load("isc_data_mapping", new QFilter[] {
                new QFilter("scheme", "=", number), new QFilter("source", "=", businessKey)});
        Map<String, Object> result = result(!found.isEmpty(), "data", found.isEmpty() ? null : found.get(0).getString("target"));
        result.put("TAR_LINK", getConnInfoByTriggerNumber(number, false));
        return result;
    }

    /** The connection of a scheme. */
    public DynamicObject getConnInfoByTriggerNumber(String number, boolean withPassword) {
        DynamicObject scheme = byNumber("isc_data_copy", number);
        return scheme == null ? null : byNumber("isc_database_link", scheme.getString("link"));
    }

    private static Map<String, Object> result(boolean success, String key, Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put(key, value);
        return result;
    }

    private static DynamicObject byNumber(String entity, String number) {
        List<DynamicObject> found = MemoryStore.get().load(entity, new QFilter[] {new QFilter("number", "=", number)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** The target bill: each fieldmap row copies a header field, or an entry's field row by row. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(DynamicObject scheme, Map<String, Object> bill) {
        Map<String, Object> target = new LinkedHashMap<>();
        for (DynamicObject row : scheme.getDynamicObjectCollection("fieldmap")) {
            String[] source = row.getString("source").split("\\.");
            String[] to = row.getString("target").split("\\.");
            if (source.length == 1) {
                target.put(to[0], bill.get(source[0]));
                continue;
            }
            List<Map<String, Object>> rows = (List<Map<String, Object>>) bill.get(source[0]);
            List<Map<String, Object>> targetRows = (List<Map<String, Object>>) target.computeIfAbsent(to[0], k -> new ArrayList<>());
            for (int i = 0; rows != null && i < rows.size(); i++) {
                if (targetRows.size() <= i) {
                    targetRows.add(new LinkedHashMap<>());
                }
                targetRows.get(i).put(to[1], rows.get(i).get(source[1]));
            }
        }
        return target;
    }

    /** A bill as the integration reads it: base data by id, entries as lists of rows. */
    private static Map<String, Object> plain(DynamicObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : object.values().entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(plain(row)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            map.put(e.getKey(), value);
        }
        return map;
    }

    /** What a target bill sends to each budget it falls under: its rows' budgetDo (the bill's without rows). */
    private static Map<Object, BigDecimal> sent(JSONObject bill) {
        JSONArray entries = bill.getJSONArray("entries");
        List<JSONObject> rows = new ArrayList<>();
        if (entries == null || entries.isEmpty()) {
            rows.add(bill);
        } else {
            entries.forEach(row -> rows.add((JSONObject) row));
        }
        Map<Object, BigDecimal> sent = new LinkedHashMap<>();
        List<DynamicObject> budgets = MemoryStore.get().load("isc_budget", null);
        for (JSONObject row : rows) {
            Object org = row.get("org") != null ? row.get("org") : bill.get("org");
            for (DynamicObject budget : budgets) {
                if (Objects.equals(String.valueOf(org), budget.getString("org"))
                        && Objects.equals(row.getString("item"), budget.getString("item"))) {
                    BigDecimal amount = row.getBigDecimal("budgetDo") == null ? BigDecimal.ZERO : row.getBigDecimal("budgetDo");
                    sent.merge(budget, amount, BigDecimal::add);
                }
            }
        }
        return sent;
    }

    private static BigDecimal balance(DynamicObject budget) {
        return amount(budget, "amount").subtract(amount(budget, "used"));
    }

    private static BigDecimal amount(DynamicObject budget, String name) {
        return budget.getBigDecimal(name) == null ? BigDecimal.ZERO : budget.getBigDecimal(name);
    }
}
