/*
 * Maps the stored system-parameter strings "0" and "1" to ENTRY and HEAD. getEnumByValue does the
 * reverse lookup by scanning values().
 */
package kd.fi.er.common.sysparam;

import org.apache.commons.lang3.StringUtils;

/**
 * 费用报销单往来单位的显示方式（系统参数 unitshowtypes）
 */
public enum UnitShowTypeEnum {

    /**
     * 按明细录入，单头取第一行明细的往来单位
     */
    ENTRY("0"),
    /**
     * 按单头录入，明细跟随单头
     */
    HEAD("1");

    private String value;

    UnitShowTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 参数值未设置或不认识时返回 null
     */
    public static UnitShowTypeEnum getEnumByValue(String value) {
        for (UnitShowTypeEnum type : values()) {
            // StringUtils.equals treats null safely, so a null value matches no constant and the
            // method falls through to return null.
            if (StringUtils.equals(type.value, value)) {
                return type;
            }
        }
        return null;
    }
}
