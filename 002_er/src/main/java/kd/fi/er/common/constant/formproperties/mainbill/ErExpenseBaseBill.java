/*
 * Adds expense detail keys to those inherited from ErCoreBaseBill: the detail entry itself, its
 * expense item, date, currency, quote type and exchange rate, claimed and approved amounts in
 * original and local currency, tax, cost company and department, budget balance and item source.
 */
package kd.fi.er.common.constant.formproperties.mainbill;

/**
 * DETAIL_ENTRYCOSTCOMPANY and DETAIL_ENTRYCOSTDEPT redeclare parent fields with the same strings;
 * the new fields hide the inherited ones, but both resolve to identical values.
 */
public class ErExpenseBaseBill extends ErCoreBaseBill {


    /** 账户名称*/
    public static final String ACCOUNT_PAYERACCOUNTNAME = "payeraccountname";

    /** 费用项目 */
    public static final String DETAIL_EXPENSEITEM = "expenseitem";

    /** 发生日期 */
    public static final String DETAIL_HAPPENDATE = "happendate";

    /** 币别            */
    public static final String DETAIL_ENTRYCURRENCY = "entrycurrency";

    /** 报价方式 */
    public static final String DETAIL_QUOTETYPE = "expquotetype";

    /** 汇率 */
    public static final String DETAIL_EXCHANGERATE = "exchangerate";

    /**  报销金额(原币)            */
    public static final String DETAIL_EXPENSEAMOUNT = "expenseamount";

    /**  报销金额(本位币)            */
    public static final String DETAIL_CURREXPENSEAMOUNT = "currexpenseamount";

    /** 核准金额(原币) */
    public static final String DETAIL_EXPEAPPROVEAMOUNT = "expeapproveamount";

    /**  税额            */
    public static final String DETAIL_APPROVETAX = "approvetax";

    /** 核准金额(本位币) */
    public static final String DETAIL_EXPEAPPROVECURRAMOUNT = "expeapprovecurramount";

    /** 成本公司行号 */
    public static final String DETAIL_ENTRYCOSTCOMPANY = "entrycostcompany";

    /** 成本部门行号 */
    public static final String DETAIL_ENTRYCOSTDEPT = "entrycostdept";

    /** 预算余额 */
    public static final String DETAIL_BUDGETAMOUNT = "budgetamount";

    /** 报销明细 */
    public static final String DETAIL_ENTRY = "expenseentryentity";

    /** 费用来源 */
    public static final String DETAIL_ITEMFROM = "itemfrom";

    public static final String DETAIL_ITEMINOUTAMOUNT = "iteminoutamount";
}
