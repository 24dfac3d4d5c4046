/*
 * Holds the string keys of system parameters for expense reimbursement, travel and loan bills,
 * each explained by its trailing or Javadoc comment. The class keeps no state and cannot be
 * instantiated. Every member is a public static final String and is inlined at compile time into
 * the classes that use it. A nested class adds two values, card and grid, kept apart from the
 * parameter keys.
 */
package kd.fi.er.common.constant;

public class SysParamConstant {

    /**
     * The private constructor prevents instances, since the class carries only static constants.
     */
    private SysParamConstant() {

    }

    /**
     * ISREIMBURSELIMITCONTROL and REIMBURSELIMITCONTROLTYPE further down are separate keys with
     * different values.
     */
    public static final String ISREIMBURSELIMITCONTROL = "isreimburselimitcontrol";// 费用报销控制

    public static final String ISSHOWBALANCEAMTINEXPDETA = "isshowbalanceamtinexpdeta";// 是否需要在费用报销单中显示借款余额

    public static final String IS_TO_PURCHASEBILL = "istopurchasebill";// 是否需要在报销单中自动下推购买机票发票据

    public static final String ALLOWMULTINVOICEMERGE = "allowmultinvoicemerge";// 是否允许多个发票合并报销

    public static final String TRIPENTRYWAYTO = "tripentrywayto";// 费用报销单或者差旅申请单行程列表显示行程样式

    public static final String ISMULTRAVELERS = "ismultravelers";// 是否支持多人申请

    public static final String MULTRAVELERSRANGE = "multravelersrange";// 多人申请时，出行人和被报销人都可选范围

    public static final String ISUSEDMONTHLYINVOICEENTRY = "isusedmonthlyinvoiceentry";// 是否启用月度消费录入，针对人事外包

    public static final String ISSHOW_PARENTBILL_EXPITEM = "isshowparentbillexpitem";// 是否显示上游单据的费用项目，针对借款单，申请单

    public static final String TRIPREQBILLSYNCYZJ = "tripreqbillsyncyzj";// 申请单是否自动同步已费用审批时的弹性域等信息到汇款申请单

    /**
     * Constant names and values often differ. This one maps to tripstandard and the next to
     * highseasontripstd, so search by value when tracing a parameter.
     */
    public static final String IS_ENABLE_TRIPSTANDARD = "tripstandard";// 是否启用差旅标准

    public static final String IS_ENABLE_HIGHSEASONTRIPSTANDARD =
        "highseasontripstd";// 是否启用差旅标准时段差异化

    public static final String ISCURRENCYSHOWINTRIPENTRY = "iscurrencyshowintripentry"; // 差旅报销单分录是否显示币种和汇率
    public static final String TRIPPARTNERACCSTD = "trippartneraccstd";// 同伴调标配置
    public static final String TRIPSTANDCONTYPE = "tripstandcontype";// 按表格录入时标准信息跟消费项目关联 消费项目
    public static final String VEHICLECONTYPE = "vehiclecontype";// 按表格录入时-用车 消费项目关联
    public static final String TRIPSTDSUMMARYCHECK = "tripstdsummarycheck";// 超标汇总必填
    /**
     * The stored key is only subsidiesdays; the calculation-type part appears in the constant name
     * alone.
     */
    public static final String SUBSIDIESDAYS_CACULATETYPE = "subsidiesdays";// 补助天数计算类型
    public static final String ALTERCOSTBEAR = "altercostbear";// 变更费用承担
    public static final String OPENTYPEHOWGETVALUE = "opentypehowgetvalue";// 开关控制类型如何获取值
    public static final String ISAUDIT_REVOCATION_BILL = "isauditrevocationbill";// 申请撤回后一个单据重新提交后是否需要走审批流
    public static final String ISUSE_LITTLEKAP = "isuselittlekap";// 是否使用精简版交易助手
    public static final String ISPUBLICREIM_TO_PAYABLE = "ispublicreim_to_payable";// 未关联业务的对公报销单,关闭时是否按原支付凭证默认生成应付工作台单据(默认生成接口付款单)
    public static final String ISQFILTERPROJECTBYUSER = "isqfilterprojectbyuser";// 项目查询是否需要过滤申请人自己部门下创建的项目
    public static final String MANUALLYADDEXPENSEOFFSET = "manuallyaddexpenseoffset";// 报销闭单时,配置是否开启手工添加费用冲预付
    public static final String EXPECTEDREPAYMENTDATE = "expectedrepaymentdate";// 默认还款日期
    public static final String REPAYMENTDATEBASE = "repaymentdatebase";// 还款日期基于
    /**
     * ISISCXK stands as named, and its value is isiscxk.
     */
    public static final String ISISCXK = "isiscxk";// 对公支付是否需要统一代发系统
    public static final String IS_REIMBURSE_AMOUNT_LARGER_ZERO = "isamountlarger";// 是否启用行报销金额大于0控制
    public static final String ISAMOUNTTODEDUCTIBLETAX = "isamounttodeductibletax";// 报销金额本位币与可抵扣税额本位币一致
    public static final String EXPENSESASSUMESHOWTYPES = "expensesassumeshowtypes";// 费用承担显示方式
    /**
     * This line and the next two have no comment, so their meaning cannot be read from this class.
     */
    public static final String REIMBURSELIMITCONTROLTYPE = "reimburselimitcontroltype";
    public static final String EXCHANGERATEFROM = "exchangeratefrom";
    /** 报销影像 */
    public static final String ISMAPINVOICECLOUDIMAGE = "ismapinvoicecloudimage";

    /** 无纸化报销 */
    public static final String ISPAPERLESSREPORT = "ispaperlessreport";

    public static final String CLOSEDELAYDAY = "closedelayday";
    public static final String CONTROLLOAN = "controlloan";// 清账检测本单超额占用额时增加预付单已执行额度
    public static final String APPLIERSELECTRANGE = "applierselectrange";// 申请人选人范围配置
    public static final String SELECTOTHERACCT_BYAUTH = "selectotheracctbyauth";// 打开费用报销界面选择他人账户权限控制
    public static final String ISAMOUNTOVERINVOICE = "isamountoverinvoice";// 控制费用报销单报销金额大于发票金额
    public static final String ISALLSHARE = "isallshare"; //借款单费用分摊 - 是否全部分摊
    public static final String DEDUCTIBLEOFTAXPAYER = "deductibleoftaxpayer";// 一般纳税人发票可抵扣税额不为0的校验
    public static final String INVOICEENTRYCURRENCY = "invoiceentrycurrency";// 发票列表发票币种是否可修改
    /**
     * The value starts with a capital I, unlike the others, and Java string equality is
     * case-sensitive, so itemamountedit would not match it.
     */
    public static final String ITEM_AMOUNT_EDIT = "Itemamountedit";// 清单行本币金额是否允许修改
    /**
     * The person and department limits each get an applicable-bill switch and a control-currency
     * switch, four keys in all according to their comments.
     */
    public static final String EMPQUOTAAPPLICABLEBILL = "empquotaapplicablebill";// 根据单据设置人员限额是否可用
    public static final String DEPTQUOTAAPPLICABLEBILL = "deptquotaapplicablebill";// 根据单据设置部门限额是否可用
    public static final String PERSONCTLCURRENCY = "personctlcurrency";// 根据单据选择限额是按申请币还是本位币来控制
    public static final String DEPTCTLCURRENCY = "deptctlcurrency";// 根据单据选择部门限额是按申请币还是本位币来控制
    public static final String ISGETACCOUNTCURRENCY = "isgetaccountcurrency";// 底层单据类型开关“是否获取账户币种”的值获取
    public static final String ENABLECOSTCOMPANYEDIT = "enablecostcompanyedit";// 费用报销单分录上承担公司是否可编辑
    public static final String PUBLIC_UPBILLRANGE = "publicupbillrange";// 关联借款单及预付申请数据范围, 币种或公司
    public static final String SCOPEOFMULTIREIMBURSER = "scopeofmultireimburser";// 多人共享的可报销人范围配置
    /**
     * The constant name reads RIMBURSE while the value is spelled tripreimbursetype, so search by
     * value.
     */
    public static final String TRIP_RIMBURSE_TYPE = "tripreimbursetype";// 行程费用报销单-报销模式
    public static final String TRIPDATECONTROL = "tripdatecontrol";// 城市查询时间控制
    public static final String SHOWBUDGETPOSITION = "showbudgetposition";// 行程费用报销单-头上显示预算占用
    public static final String PUBLICUPFILTERBYSUPPLIER = "publicupfilterbysupplier";// 关联借款单及预付申请是否能根据供应商过滤
    public static final String LOANDRAWRANGE = "loandrawrange";// 借款/申请单自定义阅读范围参数
    /** 费用报销单单位显示方式 */
    public static final String UNITSHOWTYPES = "unitshowtypes";
    public static final String RELATIONCONTRACT = "relationcontract";// 项目是否支持关联合同

    public static final String PUBLICCURRENTUNIT = "publiccurrentunit";// 对公是否区分单位

    /**
     * This static nested holder is reached as SysParamConstant.TripReimburseType.CARD or .GRID and
     * supplies only the lower-case values card and grid.
     */
    public static class TripReimburseType {
        public static final String CARD = "card";
        public static final String GRID = "grid";

    }
}
