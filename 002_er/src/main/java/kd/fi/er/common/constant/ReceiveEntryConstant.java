/*
 * Lists the seven mobile receiving-entry view forms, one per bill kind, and each ends in
 * "recentry_mb". It also gives the keys of the account entry "accountentry", which records payment
 * mode, payer account, settlement currency and amounts. Amounts are split into an
 * original-currency key, usually prefixed "ori", and a base-currency key. For example,
 * orireceiveamount pairs with receiveamount, and oriaccbalamount with accbalamount.
 */
package kd.fi.er.common.constant;

public class ReceiveEntryConstant {
    /**
     * Empty public constructor; the class holds only static keys.
     */
    public ReceiveEntryConstant() {
    }

    /**
     * 日常申请MB视图
     */
    public static final String DAILYREIMBURSERECENTRY_VIEW = "er_dailyreimrecentry_mb";

    /**
     * 公务卡还款MB视图
     */
    public static final String PUBREIMBURSERECENTRY_VIEW = "er_pubreimrecentry_mb";

    /**
     * 借款申请MB视图
     */
    public static final String DAILYLOANRECENTRY_VIEW = "er_dailyloanrecentry_mb";

    /**
     * 差旅报销MB视图
     */
    public static final String TRIPREIMBURSERECENTRY_VIEW = "er_tripreimrecentry_mb";

    /**
     * 差旅借款MB视图
     */
    public static final String TRIPLOANRECENTRY_VIEW = "er_triploanrecentry_mb";

    /**
     * 费用预申请MB视图
     */
    public static final String PREPAYRECENTRY_VIEW = "er_prepayrecentry_mb";

    /**
     * 对公付款申请MB视图
     */
    public static final String APPLYPAYRECENTRY_VIEW = "er_applypayrecentry_mb";




    /**
     * 分录标识
     */
    public static final String ACCOUNT_ENTRY = "accountentry";

    /**
     * 账户总额承付标签
     */
    public static final String TOTAL_ENCASH_AMOUNT_LABEL = "totalencashamountlabel";

    /**
     * 支付方式
     */
    public static final String PAY_MODE = "paymode";

    /**
     * 付款人/付款账户
     */
    public static final String PAYER = "payer";

    /**
     * 支付账号（旧版 过渡用）
     */
    public static final String PAYER_ACCOUNT = "payeraccount";

    /**
     * 账户名称
     */
    public static final String PAYER_ACCOUNT_NAME = "payeraccountname";

    /**
     * Numbered sibling of payeraccount. The shown code gives payeraccount01 and payeraccount02 no
     * meaning beyond their key strings.
     */
    public static final String PAYER_ACCOUNT01 = "payeraccount01";

    public static final String PAYER_ACCOUNT02 = "payeraccount02";

    /**
     * 结算币别
     */
    public static final String ACCOUNT_CURRENCY = "accountcurrency";

    /**
     * 报价类型
     */
    public static final String ACCOUNT_QUOTETYPE = "accquotetype";

    /**
     * 支付金额（原币）
     */
    public static final String ORI_RECEIVE_AMOUNT = "orireceiveamount";

    /**
     * 承付金额（本位币）
     */
    public static final String RECEIVE_AMOUNT = "receiveamount";

    /**
     * 汇率
     */
    public static final String ACC_EXCHANGERATE = "accexchangerate";

    /**
     * 是否默认账户
     */
    public static final String ACC_ISDEFAULT = "isdefault";

    /**
     * 收款人开户银行
     */
    public static final String ACC_PAYERBANK = "payerbank";

    /**
     * 银行logo
     */
    public static final String ACC_PAYERBANKLOGO = "banklogo";

    /**
     * 银行背景
     */
    public static final String ACC_PAYERBANKBACKGROUND = "backgroundimg";

    /**
     * 收款账户来源单据分录标识
     */
    public static final String ACC_SOURCEENTRYID = "accsourceentryid";

    /**
     * 账户余额
     */
    public static final String ENTRY_ORI_ACC_BAL_AMOUNT = "oriaccbalamount";

    /**
     * Base-currency twin of oriaccbalamount just above.
     */
    public static final String ENTRY_ACC_BAL_AMOUNT = "accbalamount";


    /**
     * Original-currency paid amount on an account row, paired with accpayedamount below.
     */
    public static final String ENTRY_ORI_ACC_PAY_AMOUNT = "oriaccpayedamount";

    public static final String ENTRY_ACC_PAY_AMOUNT = "accpayedamount";


    /**
     * Original-currency unpaid amount, paired with accnotpayamount. It is a different key from the
     * bill-level "notpayamount".
     */
    public static final String ENTRY_ORI_NOT_PAY_AMOUNT = "oriaccnotpayamount";

    public static final String ENTRY_NOT_PAY_AMOUNT = "accnotpayamount";

    /**
     * Unlike the three pairs above it, buildedamount has no original and base-currency pair.
     */
    public static final String ENTRY_BUILD_AMOUNT = "buildedamount";

    /**
     * 还款日期
     */
    public static final String ENTRY_REPAY_DATE = "entryrepaydate";

    /**
     * 单据状态
     */
    public static final String ENTRY_STATUS = "billstatusfield";

    /**
     * 账户总申请承付金额(原币)，承付申请表单使用
     */
    public static final String ORI_ACC_APP_AMOUNT = "oriaccappamount";

    /**
     * 账户总申请承付金额(本位币)，承付申请表单使用
     */
    public static final String ACC_APP_AMOUNT = "accappamount";

    /**
     * 账户总核销金额(原币)，承付申请表单使用
     */
    public static final String ORGI_WRITEOFF_AMOUNT = "orgiwriteoffamount";

    /**
     * 账户总核销金额(本位)，承付申请表单使用
     */
    public static final String WRITEOFF_AMOUNT = "writeoffamount";

    /**
     * 还款金额(原币),承付申请表单使用
     */
    public static final String REPAID_AMOUNT = "repaidamount";

    /**
     * 关联单据付款人部门
     */
    public static final String PAYER_DEPT_ID = "payerdeptid";

    /**
     * 关联单据付款方公司
     */
    public static final String PAYER_COMP_ID = "payercompid";


    /**
     * 账户归属公司
     */
    public static final String ACCCOSTCOMPANY = "acccostcompany";
}
