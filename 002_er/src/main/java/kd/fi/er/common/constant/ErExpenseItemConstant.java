/*
 * Holds the expense-item field keys that switch on and select cumulative reimbursement-amount
 * control, and an enum that maps each stored control-method code to a constant. getEnumByValue
 * turns a stored code back into that constant.
 */
package kd.fi.er.common.constant;

import org.apache.commons.lang3.StringUtils;

/**
 * 费用类型 常用常量定义。
 */
public class ErExpenseItemConstant {

    /**
     * isreimburseamountctl-是否启用累计报销金额控制
     */
    public static final String IS_REIMBURSE_AMOUNT_CTL = "isreimburseamountctl";
    /**
     * reimburseamountctlmethod-累计报销金额控制方式
     */
    public static final String REIMBURSEAMOUNTCTLMETHOD = "reimburseamountctlmethod";


    public enum ReimburseAmountCtlMethod {

        /**
         * 累计报销金额控制方式-累计
         */
        Accumulative("A"),
        /**
         * 累计报销金额控制方式-按月
         */
        Monthly("B"),
        /**
         * 累计报销金额控制方式-按月及费用发生日
         */
        MonthlyAndIndex("D"),

        /**
         * 累计报销金额控制方式-按年
         */
        Yearly("C"),
        /**
         * 累计报销金额控制方式-按季
         */
        Quarterly("E");

        private String value;

        ReimburseAmountCtlMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans values() for the constant whose code equals the given one. value must not be null,
         * because equals is called on it before the scan.
         */
        public static ReimburseAmountCtlMethod getEnumByValue(String value) {
            // Code "D" is rewritten to "B" first, so this method returns Monthly for "D" and never
            // returns MonthlyAndIndex.
            if (value.equals("D")) {
                value = "B";
            }

            for (ReimburseAmountCtlMethod reimburseAmountCtlMethod : ReimburseAmountCtlMethod.values()) {
                if (StringUtils.equals(value, reimburseAmountCtlMethod.getValue())) {
                    return reimburseAmountCtlMethod;
                }
            }
            // Any code with no match, such as "Z" or "", falls back to Accumulative instead of
            // failing.
            return Accumulative;
        }
    }


}
