/*
 * Enumerates the stored codes of the specialbill drop-down; each constant keeps its code and
 * returns it from getType.
 */
package kd.fi.er.common;

/**
 * 专项报销单类型（日常报销单 specialbill 下拉值）
 */
public enum SpecialBillEnum {

    /**
     * 额度类日常报销：按额度报销，明细的费用项目不锁定
     */
    AMOUNT_DAILY_REIMBURSE("C");

    private final String type;

    SpecialBillEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
