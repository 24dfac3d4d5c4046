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
        // The digit's position from the right indexes units, so units must hold at least as many
        // entries as the number has digits. Its 13 entries cover the 10 digits an Integer can
        // have.
        int len = val.length;
        StringBuilder sb = new StringBuilder();
        String m;
        int n;
        boolean isZero;
        String unit;
        for (int i = 0; i < len; i++) {
            m = val[i] + "";
            n = Integer.parseInt(m);
            isZero = n == 0 ? true : false;
            unit = units[(len - 1) - i].getDescription();
            // A zero adds 零 only when it is not the last digit and follows a nonzero digit. For
            // example, 1005 gives 一千零五: the first 0 adds 零 and the second is dropped. 10 gives 一十
            // because the trailing zero is skipped.
            if (isZero) {
                // 如果‘0’不是在末尾，且前一位不为0，则加零
                if (i != len - 1 && '0' != val[i - 1]) {
                    sb.append(numArray[n]);
                }

            } else {
                sb.append(numArray[n]);
                sb.append(unit);
            }
        }
        String result = sb.toString();
        if (result != null && result.startsWith("1")) {
            result = sb.toString();
        }
        return result;
    }
}
