package kd.fi.er.business.utils;

import java.math.BigDecimal;

import kd.bos.context.RequestContext;

/**
 * 金额格式化转换工具类
 *
 */
public class AmountFormatsUtil {
    /**
     * 按当前用户的格式获得金额字符串
     * 
     * @param amount 金额
     * @param precition 精度
     * @return 格式化后的金额字符串
     */
    public static String getLabelAmountAfterFormat(BigDecimal amount, int precition) {
        return getLabelAmountAfterFormat("", amount, precition);
    }

    /**
     * 按当前用户的格式获得金额字符串
     * 
     * @param currencySign 币种符号
     * @param amount 金额
     * @param precition 精度
     * @return 格式化后的金额字符串
     */
    public static String getLabelAmountAfterFormat(String currencySign, BigDecimal amount, int precition) {
    	// Formatting follows the current request's user, whose id must parse as a long, so a
    	// request context with a user is required.
    	String formatted = AmountUtils.formatMoneyByUser(Long.parseLong(RequestContext.get().getUserId()), currencySign, precition, amount);
        return formatted;
    }

}
