// Stand-in for the platform's MessageCenterServiceHelper: the message centre. Sending is outside this program, so sent
// messages are kept in order (getSentMessages) for callers to read back; templates are rows of the store's msg_template
// entity (number, msgtype, channel, scene, entitynumber, enable).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    public static final String TEMPLATE_ENTITY = "msg_template";

    private static final List<MessageInfo> SENT = Collections.synchronizedList(new ArrayList<>());
    private static long nextId = 1L;

    public static synchronized Long sendMessage(MessageInfo message) {
        if (message.getId() == null) {
            message.setId(nextId++);
        }
        SENT.add(message);
        return message.getId();
    }

    public static List<MessageInfo> getSentMessages() {
        return new ArrayList<>(SENT);
    }

    public static List<String> getMessageTemplateByFilters(String msgType, String channel, String scene, String entityNumber) {
        List<QFilter> filters = new ArrayList<>();
        if (msgType != null) {
            filters.add(new QFilter("msgtype", "=", msgType));
        }
        if (channel != null) {
            filters.add(new QFilter("channel", "=", channel));
        }
        if (scene != null) {
            filters.add(new QFilter("scene", "=", scene));
        }
        if (entityNumber != null) {
            filters.add(new QFilter("entitynumber", "=", entityNumber));
        }
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(TEMPLATE_ENTITY, "number,enable", filters.toArray(new QFilter[0]))) {
            Object enable = row.get("enable");
            if (enable == null || Boolean.TRUE.equals(enable) || "1".equals(String.valueOf(enable))
                || "true".equalsIgnoreCase(String.valueOf(enable))) {
                numbers.add(row.getString("number"));
            }
        }
        return numbers;
    }

    /** The link a message opens: the mobile form of the bill, with the extra parameters; answers code and data (the url). */
    public static Map<String, Object> builMessageUrl(String entityNumber, String mobFormId, Long pkId, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(UrlService.getDomainContextUrl())
            .append("/mobile.html?accountId=").append(RequestContext.get().getAccountId())
            .append("#/form/").append(mobFormId != null ? mobFormId : entityNumber)
            .append("?pkId=").append(pkId);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                url.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("code", "200");
        result.put("data", url.toString());
        return result;
    }
}
