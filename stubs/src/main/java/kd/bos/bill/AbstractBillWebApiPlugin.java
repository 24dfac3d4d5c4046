// Stand-in for the platform's AbstractBillWebApiPlugin: the base of a bill's web API plug-in. The platform creates the
// plug-in for one bill form (its form id) and hands it the AI commands sent to that form.
package kd.bos.bill;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.events.AICommandEvent;

public abstract class AbstractBillWebApiPlugin implements IBillWebApiPlugin {

    private String formId;

    /** The bill form the plug-in is registered on. */
    protected String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** Handles an AI command; a plug-in that handles none leaves the event without result. */
    public void doAICommand(AICommandEvent e) {
    }

    /**
     * The bill data of an AI command's parameters: the parameters with a value, where a dotted key
     * ("applier.number") becomes a nested object ({"applier": {"number": ...}}).
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> parseAIObjectByKey(Map<String, Object> params) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (params == null) {
            return data;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String[] path = entry.getKey().split("\\.");
            Map<String, Object> node = data;
            for (int i = 0; i < path.length - 1; i++) {
                Object child = node.get(path[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(path[i], child);
                }
                node = (Map<String, Object>) child;
            }
            node.put(path[path.length - 1], entry.getValue());
        }
        return data;
    }
}
