/*
 * Defines the string keys of payer records: enable and default flags, creator, account number and
 * name, payer, bank and its images, currency, employee, outside-payer, public and shared flags,
 * user id and a base-data id key. PAYER_ACCOUNT_NAME and USER_BASEDID hold the same strings as
 * ErExpenseBaseBill.ACCOUNT_PAYERACCOUNTNAME and ErTripBaseBill.MUL_BASEDID.
 */
package kd.fi.er.common.constant.formproperties.mainbill;

/**
 * <p>付款方常量</p>
 */
public class ErPayerConstant {

    /**
     * 是否启用
     */
    public static final String ENABLE = "enable";

    /**
     * 创建者
     */
    public static final String CREATOR = "creator";

    /**
     * 账号
     */
    public static final String PAYERACCOUNT = "payeraccount";

    /**
     * 是否默认
     */
    public static final String ISDEFAULT = "isdefault";

    /**
     * 影像背景
     */
    public static final String BACKGROUNDIMG = "backgroundimg";

    /**
     * 汇款底图
     */
    public static final String BANKLOGO1 = "banklogo1";

    /**
     * 银行LOGO
     */
    public static final String BANKLOGO = "banklogo";

    /**
     * 币别
     */
    public static final String CURRENCY = "CURRENCY";

    /**
     * 是否员工
     */
    public static final String ISEMPLOYEE = "isemployee";

    /**
     * 外部单位
     */
    public static final String OUTPAYER = "outpayer";

    /**
     * 账户名称
     */
    public static final String PAYER_ACCOUNT_NAME = "payeraccountname";


    /**
     * 付款单位
     */
    public static final String PAYER = "payer";

    /**
     * 是否对公
     */
    public static final String ISTOPUBLIC = "istopublic";

    /**
     * 是否共享
     */
    public static final String ISSHARE = "isshare";

    /**
     * userid
     */
    public static final String USERID = "userid";

    /**
     * fbaseId
     */
    public static final String USER_BASEDID = "fbasedataid";

    /**
     * Holds payerbank, the same string as ErCoreBaseBill.ACCOUNT_PAYERBANK, although the constant
     * name differs.
     */
    public static final String BEBANK = "payerbank";
    
    /**
     * 适用H5移动端
     */
    public static final String IS_FULLAPP = "fullapp";
    

}
