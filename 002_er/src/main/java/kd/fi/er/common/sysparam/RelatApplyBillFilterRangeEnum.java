/*
 * Maps the parameter code for filtering related application bills, "0" to "3", to one of four
 * range constants.
 */
package kd.fi.er.common.sysparam;

import org.apache.commons.lang3.StringUtils;

public enum  RelatApplyBillFilterRangeEnum {

    /**
     * 申请单申请人
     */
    APPLIER("0"),
    /**
     * 申请单申请人主部门
     */
    DEPT(	"1"),
    /**
     * 申请单业务实体
     */
    COMPANY("2"),
    /**
     * 不限制
     */
    ALL("3");

    private String type;

    RelatApplyBillFilterRangeEnum(String type) {
        this.type = type;
    }


    /**
     * Null or empty input returns APPLIER before the switch, which would throw on null. Unknown
     * codes also return APPLIER.
     */
    public static RelatApplyBillFilterRangeEnum getSelectRangeByType(String type) {
        if (StringUtils.isEmpty(type)) {
            return APPLIER;
        }
        switch (type) {
            case "0":
                return APPLIER;
            case "1":
                return DEPT;
            case "2":
                return COMPANY;
            case "3":
                return ALL;
            default:
                // 默认选择此项
                return APPLIER;
        }
    }
}
