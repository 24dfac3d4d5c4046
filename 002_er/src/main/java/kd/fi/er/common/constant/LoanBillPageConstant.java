/*
 * Names the daily loan bill form "er_dailyloanbill" and the keys of its amount, applicant,
 * source-link and mobile repay-card controls. Several keys are the same strings used by
 * ReimburseBillConstant, such as "approveamount" and "notpayamount".
 */
package kd.fi.er.common.constant;

/**
 * <p>
 *     伴随借款单常量
 * </p>
 */
public class LoanBillPageConstant {
    /**
     * Public constructor that does nothing, so instances can be created even though every member
     * is static.
     */
    public LoanBillPageConstant() {
    }

    /**
     * 表单标识
     */
    public static final String PAGE_ID = "er_dailyloanbill";

    /**
     * 还款日期
     */
    public static final String REPAYMENT_DATE = "repaymentdate";

    /**
     * 申请金额
     */
    public static final String APPROVE_AMOUNT = "approveamount";

    /**
     * Loan amount key. The same "loanamount" string is ReimburseBillConstant.WO_LOAN_AMOUNT on the
     * write-off rows.
     */
    public static final String LOAN_AMOUNT = "loanamount";

    /**
     * 余额
     */
    public static final String BALANCE_AMOUNT = "balanceamount";

    /**
     * 已报销金额
     */
    public static final String USED_AMOUNT = "usedamount";

    /**
     * 未还款金额
     */
    public static final String NOT_PAY_AMOUNT = "notpayamount";

    /**
     * 申请人
     */
    public static final String APPLIER = "applier";

    /**
     *申请组织
     */
    public static final String ORG = "org";

    /**
     * 可用核销金额
     */
    public static final String APPLIED_REIMBURSE_AMOUNT = "appliedreimburseamount";

    /**
     * 申请时是否已经生成核销单
     */
    public static final String IS_BUILD_REIMBILL = "isbuildreimbill";

    /**
     * 编辑or查看时的label控件value
     */
    public static final String SOURCEBILLID = "sourcebillid";

    /**
     * Used together with SOURCEBILLID to point at a source entry row. The account entry in
     * ReceiveEntryConstant uses its own key, "accsourceentryid", for this.
     */
    public static final String SOURCEENTRYID = "sourceentryid";

    /**
     * 秒还小程序中还款工具面板，标签，借款单明细
     */
    public static final String MOB_TABAP = "tabap";

    /**
     * 秒还小程序中还款工具面板，按钮-加号
     */
    public static final String BTN_ADDSECTION = "btn_addsection";
    /**
     * 秒还小程序中还款工具面板，子面板中图片
     */
    public static final String IMAGEAP_PHOTO = "imageap_photo";

    /**
     * 秒还小程序中借款单明细卡片，子面板中标签-借款单名称
     */
    public static final String LB_NAME = "lb_name";

    /**
     * 秒还小程序中借款单明细卡片，子面板中标签-借款单申请组织
     */
    public static final String LB_ORG = "lb_org";

    /**
     * 秒还小程序中借款单明细卡片，子面板中标签-删除
     */
    public static final String LAB_DELETE= "lab_delete";

    /**
     * 秒还小程序中借款单明细卡片，子面板中标签-已选
     */
    public static final String LAB_DONE= "lab_done";

    /**
     * 秒还小程序中借款单明细卡片，子面板中删除图片
     */
    public static final String IMAGEAP_DELETE = "imageap_delete";

    public static final String RELATEDBIZ = "relatedbiz";
}
