// Stand-in for the budget application's BgControlService (epm.eb): the budgets it holds ("eb_budget": number, org,
// expenseitem, budget, occupation, execute) show on the bills of their organisation, and answer a bill's expense rows.
package kd.bos.servicehelper.app;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BgControlService {

    private static final String[] ITEMS = {"expenseitem", "tripexpenseitem", "travelexpenseitem"};

    /** Whether the organisation has budgets. */
    public Boolean isShowBalance(String entityNumber, Long orgId) {
        return !MemoryStore.get().load("eb_budget", new QFilter[] {new QFilter("org.id", "=", orgId)}).isEmpty();
    }

    /**
     * The budget of each expense row (by its expense item and cost company, else the bill's) as JSON:
     * [{success, entrySeq, budget, occupation, execute, balance}]; rows without a budget have none.
     */
    public String queryBalance(DynamicObject bill) {
        JSONArray answer = new JSONArray();
        List<DynamicObject> budgets = MemoryStore.get().load("eb_budget", null);
        for (Object value : bill.values().values()) {
            if (!(value instanceof DynamicObjectCollection)) {
                continue;
            }
            for (DynamicObject row : (DynamicObjectCollection) value) {
                Object item = pk(row, ITEMS);
                Object org = pk(row, "entrycostcompany") != null ? pk(row, "entrycostcompany") : pk(bill, "costcompany", "company");
                for (DynamicObject budget : budgets) {
                    if (item != null && Objects.equals(item, pk(budget, "expenseitem")) && Objects.equals(org, pk(budget, "org"))) {
                        BigDecimal balance = budget.getBigDecimal("budget").subtract(budget.getBigDecimal("occupation"))
                                .subtract(budget.getBigDecimal("execute"));
                        answer.add(new JSONObject(true).fluentPut("success", true).fluentPut("entrySeq", row.getInt("seq"))
                                .fluentPut("budget", budget.getBigDecimal("budget"))
                                .fluentPut("occupation", budget.getBigDecimal("occupation"))
                                .fluentPut("execute", budget.getBigDecimal("execute")).fluentPut("balance", balance));
                    }
                }
            }
        }
        return answer.toJSONString();
    }

    /** The id of the first of the base data fields the object holds a value in. */
    private static Object pk(DynamicObject object, String... names) {
        for (String name : names) {
            if (object.containsProperty(name) && object.get(name) instanceof DynamicObject) {
                return ((DynamicObject) object.get(name)).getPkValue();
            }
        }
        return null;
    }
}
