/*
 * Turns the stored applier-selection-range parameter code into one of four range constants, each
 * carrying its code string through getType().
 */
package kd.fi.er.common.sysparam;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 申请人选择范围
 */
public enum  ApplierSelectRangeEnum {
    /**
     * 代录人以及代录人具有办税员角色的所有人员所能申请的申请人，优先默认当前代录人。
     */
    CONSIGNER_PLUS("1"),
    /**
     * 默认所选申请人的部门。只可选择所选申请人和所选申请人所在部门的申请人
     */
    DEPARTMENT_PLUS("2"),
    /**
     * 默认所选申请人的公司。只可选择所选申请人和所选申请人所在公司的申请人
     */
    COMPANY_PLUS("3"),
    /**
     * 可选择平台全部人员
     */
    ALL("4");

    private String type;

    ApplierSelectRangeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * 根据类型获取申请人选择范围
     * @param type 申请人选择范围类型
     * @return ApplierSelectRangeEnum
     */
    public static ApplierSelectRangeEnum getSelectRangeByType(String type) {
        // Codes "1" to "4" map to their constants, while null, empty or any other code yields
        // CONSIGNER_PLUS, so the result is never null. The isEmpty check must come before the
        // switch, because switching on a null String throws NullPointerException.
        if (StringUtils.isEmpty(type)) {
            return CONSIGNER_PLUS;
        }
        switch (type) {
            case "1":
                return CONSIGNER_PLUS;
            case "2":
                return DEPARTMENT_PLUS;
            case "3":
                return COMPANY_PLUS;
            case "4":
                return ALL;
            default:
                // 默认选择此项
                return CONSIGNER_PLUS;
        }
    }
}
