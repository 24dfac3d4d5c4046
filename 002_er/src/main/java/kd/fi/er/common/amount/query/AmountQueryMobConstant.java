/*
 * Holds the string keys of a mobile amount-query page. For several figures a label key ending in
 * lab or labe sits beside its value key, as balancelab with balanceamount or usedlabe with
 * usedamount. The last three constants, amounttype, org and dept, name the query inputs, and org
 * is the same string as BasePageConstant.DEPT. The class has no methods or state, and each key
 * matches only as the exact string.
 */
package kd.fi.er.common.amount.query;

public class AmountQueryMobConstant {

    public static final String EXPENSEITEMID = "expenseitemid";//费用类型

    /**
     * Label key for the expense name; the name value itself uses expensename, declared further
     * down.
     */
    public static final String EXPENSENAMELAB = "expensenamelab";

    public static final String CONTROLMETHODLAB = "controlmethodlab";

    public static final String CONTROLMETHOD = "controlmethod";// 管理方式 Contrlstrategy

    public static final String EXPENSEIMG = "expenseimg";

    public static final String BALANCELAB = "balancelab";

    public static final String BALANCEAMOUNT = "balanceamount";

    public static final String USEDLABE = "usedlabe";

    public static final String USEDAMOUNT = "usedamount";

    public static final String THISYEARMONTHLABE = "thisyearmonthlabe";

    public static final String YEARTOTALLAB = "yeartotallab";

    public static final String LASTMONTHLABEL = "lastmonthlabel";

    public static final String YEARTOTALAMOUNT = "yeartotalamount";

    /**
     * Differs from lastyearmonthlabel below only by the trailing l, so the two are distinct keys.
     */
    public static final String LASTYEARMONTHLABE = "lastyearmonthlabe";

    public static final String LASTYEARMONTHLABEL = "lastyearmonthlabel";

    //费用类型 名称
    public static final String EXPENSENAME = "expensename";
    //币别
    public static final String CURRENCY = "currency";

    public static final String DEFAULTVIEW = "defaultflexpanelap";

    public static final String BALANCEENTRYCARD = "balanceentrycard";

    public static final String REIMBURSEBUTTON = "reimbursebutton";

    public static final String ISHASLASTYEARMONTH = "ishaslastyearmonth";

    public static final String ISHASTHISYEARMONTH = "ishasthisyearmonth";

    public static final String AMOUNTENTRYENTITY = "amountentryentity";

    public static final String ISCANREIMBURSE = "iscanreimburse";

    public static final String USEDAREACARD = "usedareacard";

    public static final String ISTOREIMBURSELIST = "istoreimburselist";

    //要查询的额度类型
    public static final String AMOUNTTYPE = "amounttype";
    //要查询的组织或部门
    public static final String ORG = "org";
    //要查询的部门,有额度类型与组织或部门即可,部门为冗余参数用于查询
    public static final String DEPT = "dept";
}
