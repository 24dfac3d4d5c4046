/*
 * Collects string keys for bill forms: header fields under HEAD_, the amount entry and its columns
 * under ACCOUNT_, and the pay split entry and its columns under PAY_, plus detail-row, invoice and
 * refund keys. ErExpenseBaseBill and ErTripBaseBill extend this class, so every key here can also
 * be reached through their names. All members are static final String literals, which Java copies
 * into the classes that read them, so a changed value takes effect only in classes recompiled
 * after the change.
 */
package kd.fi.er.common.constant.formproperties.mainbill;

/**
 * Left open for extension; unlike ErAmountConstant it has an implicit public constructor, though
 * an instance carries no state.
 */
public class ErCoreBaseBill {

    /**
     * HEAD_ID holds the same string as QuotaCopyConstant.ID, so the two constants are
     * interchangeable as values.
     */
    public static final String HEAD_ID = "id";
    public static final String HEAD_BILLNO = "billno";
    public static final String HEAD_BILLSTATUS = "billstatus";
    
    /* 创建人 */
    public static final String HEAD_CREATOR = "creator";
    public static final String HEAD_MODIFIER = "modifier";
    
    /* 审核人 */
    public static final String HEAD_AUDITOR = "auditor";
    /**
     * These three keys share their strings with Fa_card_real_baseConstant's Auditdate, Modifytime
     * and Createtime; editing one class leaves the others unchanged.
     */
    public static final String HEAD_AUDITDATE = "auditdate";
    public static final String HEAD_MODIFYTIME = "modifytime";
    public static final String HEAD_CREATETIME = "createtime";
    public static final String HEAD_ORG = "org";
    public static final String HEAD_FORMID = "formid";
    public static final String HEAD_APPLIER = "applier";
    public static final String HEAD_TEL = "tel";
    /**
     * Header cost department; DETAIL_ENTRYCOSTDEPT further down is the row-level key, and its
     * value carries an entry prefix.
     */
    public static final String HEAD_COSTDEPT = "costdept";
    public static final String HEAD_APPROVEAMOUNT = "approveamount";
    /**
     * Same string as ErAmountConstant.BALANCEAMOUNT; each class keeps its own copy.
     */
    public static final String HEAD_BALANCEAMOUNT = "balanceamount";
    public static final String HEAD_BIZDATE = "bizdate";
    public static final String HEAD_CURRENCY = "currency";
    public static final String HEAD_COSTCOMPANY = "costcompany";
    public static final String HEAD_COMPANY = "company";
    public static final String HEAD_PAYCOMPANY = "paycompany";
    public static final String HEAD_DESCRIPTION = "description";
    public static final String HEAD_APPLIERPOSITIONSTR = "applierpositionstr";
    public static final String HEAD_HASVOUCHER = "hasvoucher";
    public static final String HEAD_EXPENSESASSUMESHOWTYPES = "expensesassumeshowtypes";
    /**
     * 申请单据是否需要预算查询报销单是否需要进行预算查询
     */
    public static final String HEAD_ISQUERYBUDGET = "isquerybudget";

    public static final String HEAD_ISCURRENCY = "iscurrency";
    public static final String HEAD_IMAGENO = "imageno";
    public static final String HEAD_NEXTAUDITOR = "nextauditor";
    public static final String HEAD_DEPT = "org";
    /**
     * 付款方式为总部付款
     */
    public static final String HEAD_ISPAYBYHEAD = "ispaybyhead";
    /**
     * This key, HEAD_NEEDSUPPLEINVOICE, HEAD_NOINVOICE and HEAD_IS_ALL_EINVOICE are independent
     * invoice keys, each naming its own field.
     */
    public static final String  HEAD_AUTOMAPINVOICE = "automapinvoice";
    /**
     * 是否需要补充发票
     */
    public static final String HEAD_NEEDSUPPLEINVOICE = "needsuppleinvoice";

    /**
     * 项目
     */
    public static final String DETAIL_PROJECT = "std_project";
    /**
     * 价格
     */
    public static final String DETAIL_PRICE = "price";
    /**
     * 金额分录
     */
    public static final String ACCOUNT_ENTRY = "accountentry";

    /**
     * Column keys of the amount entry start here under the ACCOUNT_ prefix; ACCOUNT_ENTRY above is
     * the key of the entry itself.
     */
    public static final String ACCOUNT_PAYMODE = "paymode";
    /**
     * 付款方
     */
    public static final String ACCOUNT_PAYER = "payer";
    /**
     * 付款银行
     */
    public static final String ACCOUNT_PAYERBANK = "payerbank";
    public static final String ACCOUNT_PAYERACCOUNT = "payeraccount";
    public static final String ACCOUNT_ACCEXCHANGERATE = "accexchangerate";
    /**
     * A key with the ori prefix holds the original-currency amount and the one without it holds
     * the local-currency amount, as the paired repayment keys below show, for example
     * oriaccbalamount against accbalamount.
     */
    public static final String ACCOUNT_ORIRECEIVEAMOUNT = "orireceiveamount";
    public static final String ACCOUNT_RECEIVEAMOUNT = "receiveamount";
    /**
     * Two distinct keys whose values append 01 and 02 to the payeraccount string; only the name
     * ties them to ACCOUNT_PAYERACCOUNT.
     */
    public static final String ACCOUNT_PAYERACCOUNT01 = "payeraccount01";
    public static final String ACCOUNT_PAYERACCOUNT02 = "payeraccount02";
    public static final String ACCOUNT_ACCOUNTCURRENCY = "accountcurrency";
    public static final String ACCOUNT_ACCQUOTETYPE = "accquotetype";
    /**
     * Same string as ErPayerConstant.BANKLOGO.
     */
    public static final String ACCOUNT_BANKLOGO = "banklogo";

    /**
     *每行的还款日期
     */
    public static final String ACCOUNT_ENTRYREPAYDATE = "entryrepaydate";

    /**
     *原还款金额
     */
    public static final String ACCOUNT_ORIACCBALAMOUNT = "oriaccbalamount";

    /**
     *本位币还款金额
     */
    public static final String ACCOUNT_ACCBALAMOUNT = "accbalamount";

    /**
     *原已还款金额
     */
    public static final String ACCOUNT_ORIACCPAYEDAMOUNT = "oriaccpayedamount";

    /**
     *本位币已还款金额
     */
    public static final String ACCOUNT_ACCPAYEDAMOUNT = "accpayedamount";

    /**
     * 原未还款金额
     */
    public static final String ACCOUNT_ORIACCNOTPAYAMOUNT = "oriaccnotpayamount";

    /**
     * 本位币未还款金额
     */
    public static final String ACCOUNT_ACCNOTPAYAMOUNT = "accnotpayamount";
    
    /**
     *生单量
     */
    public static final String ACCOUNT_BUILDEDAMOUNT = "buildedamount";
    public static final String ACCOUNT_BILLSTATUSFIELD = "billstatusfield";

    /**
     * ACCOUNT_PAYERNAME and ACCOUNT_PAYERTYPE hold strings that no other constant class here
     * defines.
     */
    public static final String ACCOUNT_PAYERNAME = "payername";

    public static final String ACCOUNT_PAYERTYPE = "payertype";

    /**
     * 是否可以抵扣分录
     */
    public static final String ENTRY_DEDUCTIBLETAX = "deductibletax";

    /**
     * 成本公司行号
     */
    public static final String DETAIL_ENTRYCOSTCOMPANY = "entrycostcompany";

    /**
     * 成本部门行号
     */
    public static final String DETAIL_ENTRYCOSTDEPT = "entrycostdept";

    /**
     * 付款拆分分录
     */
    public static final String PAY_ENTRY = "caspayentry";

    /** 单据编号 */
    public static final String PAY_ENTRYBILLNO = "targetbillno";

    /**
     * Every pay split column key stores a value with the target prefix while its constant name
     * uses PAY_ENTRY, so a search for the value must use the target form, for example
     * targetbizdate.
     */
    public static final String PAY_ENTRYBIZDATE = "targetbizdate";

    /** 付款日期 */
    public static final String PAY_ENTRYPAYDATE = "targetpaydate";

    /** 付款单位 */
    public static final String PAY_ENTRYPAYORG = "targetpayorg";

    /** 开户单位 */
    public static final String PAY_ENTRYOPENORG = "targetopenorg";

    /** 支付账号/卡号  */
    public static final String PAY_ENTRYPAYACCT = "targetpayacct";

    /** 开户银行 */
    public static final String PAY_ENTRYPAYBANK = "targetpaybank";

    /** 支付币别 */
    public static final String PAY_ENTRYCURRENCY = "targetcurrency";

    /** 兑换率  */
    public static final String PAY_ENTRYEXCHANGE = "targetexchange";

    /** 支付金额  */
    public static final String PAY_ENTRYPAYAMT = "targetpayamt";

    /** 支付金额（本币）  */
    public static final String PAY_ENTRYLOCALAMT = "targetlocalamount";

    /** 委托单位  */
    public static final String PAY_ENTRYENTRUSTORG = "targetentrustorg";

    /** 付款单ID                                                                                     */
    public static final String PAY_ENTRYBILLID = "targetbillid";

    /** 结算方式*/
    public static final String PAY_ENTRYSETTLETYPE = "targetsettletype";

    /** 支付账号Id*/
    public static final String PAY_ENTRYPAYACCTID = "targetpayacctid";

    /**
     * 释放时的币别
     */
    public static final String PAY_DPCURRENCY= "dpcurrency";

    /**
     * The dp keys after PAY_DPCURRENCY form one group with it: exchange rate, amount and
     * local-currency amount under the same dp prefix.
     */
    public static final String PAY_DPEXCHANGERATE= "dpexchangerate";

    public static final String PAY_DPAMT= "dpamt";

    public static final String PAY_DPLOCALAMT= "dplocalamt";

    public static final String PAY_AGREEDRATE= "agreedrate";

    public static final String PAY_LOSSAMT= "lossamt";

    /**
     * PAY_FEE and PAY_FEECURRENCY pair an amount key with its currency key, the same pattern as
     * PAY_DPAMT with PAY_DPCURRENCY.
     */
    public static final String PAY_FEE= "fee";

    public static final String PAY_FEECURRENCY= "feecurrency";
    /**
     * 款项退
     */
    public static final String REFUNAMT ="e_refundamt";

    /**
     * 应付日期
     */
    public static final String HEAD_PAYDATE ="head_paydate";

    /**
     * 是否需要提交影像扫描
     */
    public static final String HEAD_NEEDIMAGESCAN = "needimagescan";

    /**
     * 是否已无发票号码
     */
    public static final String HEAD_NOINVOICE = "noinvoice";

    /**
     * 是否全部为电子发票
     */
    public static final String HEAD_IS_ALL_EINVOICE = "is_all_einvoice";


}
