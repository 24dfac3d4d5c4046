/*
 * Turns a non-negative Integer into Chinese numerals with place units, reading the decimal digits
 * from the left. Each digit takes a unit from its place within its group of four. At the start of
 * each higher four-digit group, the group unit from units is appended, but only if that group
 * holds a nonzero digit. A flag carries pending zeros, so a run of them yields a single zero
 * numeral.
 */
package kd.fi.er.formplugin.daily.mobile.util;

import kd.fi.er.formplugin.mobile.MultiLang;

/**
 * 数值进行中文化
 */
public class NumberFormat {
    /**
     * 单位
     */
    private static MultiLang[] units = new MultiLang[]{
            new MultiLang("","",""),
            new MultiLang("十", "NumberFormat_0", "fi-er-formplugin"),
            new MultiLang("百", "NumberFormat_1", "fi-er-formplugin"),
            new MultiLang("千", "NumberFormat_2", "fi-er-formplugin"),
            new MultiLang("万", "NumberFormat_3", "fi-er-formplugin"),
            new MultiLang("十万", "NumberFormat_4", "fi-er-formplugin"),
            new MultiLang("百万", "NumberFormat_5", "fi-er-formplugin"),
            new MultiLang("千万", "NumberFormat_6", "fi-er-formplugin"),
            new MultiLang("亿", "NumberFormat_7", "fi-er-formplugin"),
            new MultiLang("十亿", "NumberFormat_8", "fi-er-formplugin"),
            new MultiLang("百亿", "NumberFormat_9", "fi-er-formplugin"),
            new MultiLang("千亿", "NumberFormat_10", "fi-er-formplugin"),
            new MultiLang("万亿", "NumberFormat_11", "fi-er-formplugin")
    };

    /**
     * 数字定义
     */
    private static char[] numArray = new char[]{'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    /**
     * 数字转中文
     *
     * @param num 传入的数值
     * @return 对应的金额中文
     */
    public static String formatInteger(Integer num) {
        //将数值转成字符串
        char[] val = String.valueOf(num).toCharArray();
        // Precondition: num is non-null and non-negative. A null becomes the text "null", and a
        // minus sign reaches Integer.parseInt; both throw NumberFormatException. An input of 0
        // yields an empty string, since a zero digit only sets the flag.
        int len = val.length;
        StringBuilder sb = new StringBuilder();
        String m;
        int n;
        boolean isZero;
        String unit;
        boolean zero = false;
        for (int i = 0; i < len; i++) {
            m = val[i] + "";
            n = Integer.parseInt(m);
            isZero = n == 0 ? true : false;
            unit = units[((len - 1) - i) % 4].getDescription();
            // A run of zeros adds one 零, before the next nonzero digit of its unit group or a lower
            // one. For example, 1005 gives 一千零五 and 100500 一十万零五百. 10 gives 一十 because the
            // trailing zero is skipped.
            if (isZero) {
                zero = true;
            } else {
                // 前面有‘0’时先加零
                if (zero) {
                    sb.append(numArray[0]);
                    zero = false;
                }
                sb.append(numArray[n]);
                sb.append(unit);
            }
            // At a group boundary (place 4 or 8, the ones an int can reach) the group unit is
            // appended when that group's digits are not all zero, and pending zeros are dropped.
            // For 100000000, the top group 1 gets its unit and the all-zero group below it gets
            // none, giving 一亿.
            if ((len - 1) - i > 0 && ((len - 1) - i) % 4 == 0 && hasNonZero(val, i - 3, i)) {
                sb.append(units[(len - 1) - i].getDescription());
                zero = false;
            }
        }
        String result = sb.toString();
        if (result != null && result.startsWith("1")) {
            result = sb.toString();
        }
        return result;
    }

    /**
     * Reports whether any digit in val[from..to] is not '0'. from is clamped to 0 because the
     * leftmost group may have fewer than four digits.
     */
    private static boolean hasNonZero(char[] val, int from, int to) {
        for (int k = Math.max(0, from); k <= to; k++) {
            if (val[k] != '0') {
                return true;
            }
        }
        return false;
    }
}
