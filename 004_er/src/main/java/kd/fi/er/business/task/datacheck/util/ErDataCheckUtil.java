package kd.fi.er.business.task.datacheck.util;

import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 单据数据检查工具
 */
public class ErDataCheckUtil {

    private static final Log logger = LogFactory.getLog(ErDataCheckUtil.class);

    private ErDataCheckUtil() {
    }

    /**
     * 校验单据是否满足条件
     *
     * @param bill      单据
     * @param condition 检查条件, giving null or a blank text when the bill meets it, else the message
     * @return null or blank when the bill meets the condition, otherwise the message, which is logged with the bill number
     */
    public static String assertCondition(DynamicObject bill, Function<DynamicObject, String> condition) {
        String message = condition.apply(bill);
        // Null and whitespace-only messages both count as met and are not logged.
        if (StringUtils.isNotBlank(message)) {
            logger.info(String.format("单据数据检查未通过, 单据编号: %s, %s", bill.getString("billno"), message));
        }
        // The message is returned unchanged, whitespace included. Callers should test for blank,
        // not for null.
        return message;
    }
}
