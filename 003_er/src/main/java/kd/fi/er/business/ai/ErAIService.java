/*
 * Cleans an assistant command's parameter map in place and returns the first problem as a
 * localized message, or null when all is well. Every String value is trimmed. Values under date
 * keys are rewritten to yyyy-MM-dd by normalizeDate. Finally, a startdate later than enddate is
 * rejected.
 */
package kd.fi.er.business.ai;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 智能助手（AI）指令参数的预处理
 */
public class ErAIService {

    private ErAIService() {
    }

    /**
     * 预处理指令参数：文本去掉首尾空白；日期参数（名称以 date 结尾）统一为 yyyy-MM-dd，
     * 开始日期不能晚于结束日期
     *
     * @return 参数不正确时的提示，正确时为 null
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String preHandleData(Map params) {
        if (params == null) {
            return ResManager.loadKDString("参数不允许为空", "ErAIService_0", "fi-er-business");
        }
        for (Object entryObj : params.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            String text = ((String) value).trim();
            String key = String.valueOf(entry.getKey()).toLowerCase();
            // The key is lower-cased first, so startDate and STARTDATE count as date keys too. An
            // empty value is stored empty and not checked.
            if (key.endsWith("date") && !text.isEmpty()) {
                String date = normalizeDate(text);
                if (date == null) {
                    return String.format(ResManager.loadKDString("日期格式不正确：%s", "ErAIService_1", "fi-er-business"),
                            text);
                }
                text = date;
            }
            entry.setValue(text);
        }
        // This runs after the loop, so both values are already normalized and LocalDate.parse can
        // read them. A missing or empty date skips the check.
        Object start = params.get("startdate");
        Object end = params.get("enddate");
        if (start instanceof String && end instanceof String && !((String) start).isEmpty()
                && !((String) end).isEmpty() && LocalDate.parse((String) start).isAfter(LocalDate.parse((String) end))) {
            return ResManager.loadKDString("开始日期不能晚于结束日期", "ErAIService_3", "fi-er-business");
        }
        return null;
    }

    /**
     * 日期文本转为 yyyy-MM-dd（接受 yyyy-MM-dd、yyyy/MM/dd、yyyyMMdd 及带时间的写法），不能识别时为 null
     */
    private static String normalizeDate(String text) {
        // Keeps the first ten characters and turns slashes and dots into hyphens. A bare
        // eight-digit run is then split 4-2-2.
        String date = text.length() > 10 ? text.substring(0, 10) : text;
        date = date.replace('/', '-').replace('.', '-');
        if (date.matches("\\d{8}")) {
            date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
        }
        try {
            String[] parts = date.split("-");
            // Fewer than three parts, non-numbers or an impossible day all throw and end as null.
            // toString pads month and day to two digits.
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
