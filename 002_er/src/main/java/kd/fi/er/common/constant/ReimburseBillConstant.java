/*
 * Names the daily reimbursement bill form "er_dailyreimbursebill" and several groups of keys.
 * These cover header amounts and currencies, loan write-off rows, prepayment write-off rows, and
 * applicant, reimburser and cost-ownership fields. Loan write-off rows carry the loan amount in
 * both currencies (loanamount, currloanamount) and the write-off-available amount in both
 * (accloanamount, curraccloanamount). PAY_AMOUNT and PAYED_AMOUNT share one description but are
 * different keys, "payamount" and "payedamount". Several keys are the same strings used elsewhere:
 * "orgiexpebalanceamount" and "expebalanceamount" match ExpenseEntryConstant, and "applier"
 * matches LoanBillPageConstant.
 */
package kd.fi.er.common.constant;

public class ReimburseBillConstant {
    /**
     * 表单标识
     */
    public static final String PAGE_ID = "er_dailyreimbursebill";

    /**
     * 单据币种
     */
    public static final String CURRENCY = "currency";

    /**
     * Key "iscurrency"; it is separate from the "currency" key just above.
     */
    public static final String ISCURRENCY = "iscurrency";


    /**
     * 报销金额
     */
    public static final String REIMBURSE_AMOUNT = "reimburseamount";

    /**
    *申请总金额
    */
    public static final String APPROVEA_MOUNT = "approveamount";

    /**
     * 垫付代理税款
     */
    public static final String PROXYTAX = "proxytax";

    /**
     * 实付金额
     */
    public static final String PAY_AMOUNT = "payamount";

    /**
     *实付币种
     */
    public static final String PAY_CURRENCY = "paycurrency";

    /**
     * 核销借款总金额
     */
    public static final String WO_ALOAN_AMOUNT_TOTAL = "totalaccloanamount";

    /**
     * 未还款金额
     */
    public static final String NOT_PAY_AMOUNT = "notpayamount";

    /**
     * 实付金额
     */
    public static final String PAYED_AMOUNT = "payedamount";

    /**
     * 日常申请单工作流分录
     */
    public static final String ER_DAILY_REIMBURSE_WF_ENTRY = "er_dailyreimbursewfentry";


    /** 核销-核销单据编号 */
    /** 核销金额*/
    public static final String WO_OFF_MONEY = "writeoffmoney";
    /** 申请日期*/
    public static final String WO_APPLY_DATE =  "applydate";
    /** 借款单编号*/
    public static final String WO_LOAN_BILL_NO = "loanbillno";
    /** 借款人*/
    public static final String LOAN_PERSON = "loanperson";
    /** 事由*/
    public static final String WO_OFF_LOAN_DESCRIPTION = "loandescriptionv1";
    /** 借款币种*/
    public static final String WO_LOAN_CURRENCY =  "loancurrency";
    /** 汇率*/
    public static final String WO_EXCHANGE_RATE =  "loanexchangerate";
    /** 原币借款金额*/
    public static final String WO_LOAN_AMOUNT = "loanamount";
    /** 本位币借款金额*/
    public static final String WO_CLOAN_AMOUNT = "currloanamount";
    /** 原币可用核销金额*/
    public static final String WO_ALOAN_AMOUNT = "accloanamount";
    /** 本位币可用核销金额*/
    public static final String WO_CALOAN_AMOUNT = "curraccloanamount";
    /** 核销计算方式*/
    public static final String WRITE_OFF_TYPE =  "writeofftype";
    /** 来源标识*/
    public static final String SOURCESIGN = "sourcesign";

    /** 核销是否要删除借款单标识*/
    public static final String DELETELOANCHECK11 = "deleteloancheck11";

    /** 核销单本币报价标识*/
    public static final String WRITE_OFF_QUOTETYPE = "writeoffquotetype";

    /** 带出预付列表单据数据*/
    /** 预付核销原币金额列表*/
    public static final String ADVCONAPOFFAPPLY = "advconapoffapply";
    /** 关联的预付单*/
    public static final String ADVCONAP = "advconap";
    /** 核销金额*/
    public static final String WO_OFF_APPLY = "writeoffapply";
    /** 单据币种*/
    public static final String APPLYCURRENCY = "applycurrency";
    /** 汇率*/
    public static final String APPLYEXCHANGERATE = "applyexchangerate";
    /** 费用余额(原币)*/
    public static final String ORGIEXPEBALANCEAMOUNT = "orgiexpebalanceamount";
    /** 费用余额 */
    public static final String EXPEBALANCEAMOUNT = "expebalanceamount";
    /** 核销金额(原币) */
    public static final String REIMBURSEDAMOUNT = "reimbursedamount";
    /** 核销金额(本位币) */
    public static final String REIMBURSEDCURRAMOUNT = "reimbursedcurramount";
    /** * 核销单本币报价标识*/
    public static final String WRITE_OFF_APPLYQUOTETYPE = "writeoffapplyquotetype";

    /**
     * 移动端界面的承载的子面板
     */
    public static final String MOB_TABS = "tabs";

    /**
     * 报销被驳回后，用于控制被驳回单据的分摊明细读取部门
     */
    public static final String COST_COMPANY = "costcompany";
    /**
     * Header cost-department key "costdept". The expense rows use "entrycostdept" and the
     * share-detail rows use "sdentrycostdept" for the same kind of value.
     */
    public static final String COST_DEPT = "costdept";

    /**
     * 申请人
     */
    public static final String APPLIER = "applier";
    /**
     * Header flag key. The "reimburser" key below is the same string as
     * ExpenseEntryConstant.REIMBURSER, so both classes name one field key.
     */
    public static final String ISMULTIREIMBURSER = "ismultireimburser";
    public static final String REIMBURSER = "reimburser";

    /**
     * 多人承付按钮
     */
    public static final String MULTIREIMBURSERRECEIVEBTN = "multireimburserreceivebtn";
    /**
     * 无需发票
     */
    public static final String NOINVOICE ="noinvoice";

    /**
     * 公司
     */
    public static final String COMPANY ="company";
}
