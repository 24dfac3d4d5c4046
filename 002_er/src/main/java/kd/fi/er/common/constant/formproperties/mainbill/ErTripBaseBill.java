/*
 * Adds travel bill keys to those inherited from ErCoreBaseBill: loan amounts and links on the
 * header, the route summary with origin, from, to, vehicle, start, return and first-leg dates and
 * trip type, the repayment date and loan flag, and the trip entry with its dates, vehicles,
 * amounts, currency conversion, allowance days, expense item, budget, cost company and department,
 * and traveller keys. Some values repeat keys defined elsewhere under other names:
 * TRIP_BUDGETAMOUNT, TRIP_ENTRYCOSTDEPT and TRIP_ENTRYCOSTCOMPANY equal ErExpenseBaseBill's
 * DETAIL_ keys, and HEAD_USEDAMOUNT equals ErAmountConstant.USEDAMOUNT.
 */
package kd.fi.er.common.constant.formproperties.mainbill;

/**
 * Extending ErCoreBaseBill makes every parent key reachable through this class name; none of the
 * parent fields is redeclared here.
 */
public class ErTripBaseBill extends ErCoreBaseBill{

    /**
     * 借款单——借款金额(本位币)
     */
    public static final String HEAD_AMOUNT = "amount";

   /**
     * 借款单——已抵消金额
     */
    public static final String HEAD_USEDAMOUNT = "usedamount";
    /**
     * 借款单——已收款金额
     */
    public static final String HEAD_ENCASHAMOUNT = "encashamount";
    /**
     * 借款单ID
     */
    public static final String HEAD_SOURCEBILLID = "sourcebillid";

    /**
     * HEAD_PAYAMOUNT and HEAD_NOTPAYAMOUNT are separate header keys placed next to the loan amount
     * keys; this class defines no relation between their values.
     */
    public static final String HEAD_PAYAMOUNT = "payamount";

    public static final String HEAD_NOTPAYAMOUNT = "notpayamount";


    /**
     * 行程类申请单头——始发城市
     */
    public static final String HEAD_ORIGIN = "origin";
    /**
     * 货币设置
     */
    public static final String HEAD_CURRENCYSETTING = "currencysetting";
    /**
     * 出发地
     */
    public static final String HEAD_RFROM = "rfrom";

    /**
     * 目的地
     */
    public static final String HEAD_RTO = "rto";

    /**
     * 出发交通工具
     */
    public static final String HEAD_RVEHICLE = "rvehicle";

    /**
     * 整个行程出发日期
     */
    public static final String HEAD_RSTARTDATE = "rstartdate";

    /**
     * 往返行程返回日期
     */
    public static final String HEAD_RENDDATE = "renddate";


    /**
     * 去程终到城市
     */
    public static final String HEAD_RFIRSTTO = "rfirstto";

    /**
     *
     * 去程终到日期
     */
    public static final String HEAD_RFIRSTENDDATE = "rfirstenddate";

    /**
     * 行程类型
     */
    public static final String HEAD_TRIPTYPE = "triptype";




    /**
     * 计划还款日期
     */
    public static final String HEAD_REPAYMENTDATE = "repaymentdate";
    /**
     * 是否被借款单关联
     */
    public static final String HEAD_ISLOAN = "isloan";

    /**
     * 行程单据关联
     */
    public static final String HEAD_EDITENTRY = "editentry";



    /**
     * 申请单的行号实体
     */
    public static final String TRIP_ENTRY = "tripentry";

    /**
     * 出发日期
     */
    public static final String TRIP_STARTDATE = "startdate";

    /**
     * 返回日期
     */
    public static final String TRIP_ENDDATE = "enddate";

    /**
     * 交通工具
     */
    public static final String TRIP_VEHICLE = "vehicle";
    /**
     * 出行交通工具
     */
    public static final String TRIP_VEHICLES = "vehicles";
    /**
     * 费用金额（原币）
     */
    public static final String TRIP_TRIPORIAMOUNT = "triporiamount";

    /**
     * 汇率
     */
    public static final String TRIP_TRIPEXCHANGERATE = "tripexchangerate";

    /**
     * 差补币别
     */
    public static final String TRIP_TRIPCURRENCY = "tripcurrency";

    /**
     * 报价方式
     */
    public static final String TRIP_QUOTETYPE = "tripquotetype";
    /**
     * 费用金额（本位币）
     */
    public static final String TRIP_TRIPAMOUNT = "tripamount";

    /**
     * Flag key placed with the tripcurrency, tripexchangerate and tripquotetype keys of the trip
     * entry.
     */
    public static final String TRIP_ISTRIPMULCURRENCY = "istripmulcurrency";

    /**
     * 出差区间，从
     */
    public static final String TRIP_FROM = "from";

    /**
     * 出差区间，至
     */
    public static final String TRIP_TO = "to";
    /**
     *差补补贴天数
     */
    public static final String TRIP_TRIPDAY = "tripday";

    /**
     * 费用项目
     */
    public static final String TRIP_TRIPEXPENSEITEM = "tripexpenseitem";

    /**
     * 预算余额
     */
    public static final String TRIP_BUDGETAMOUNT = "budgetamount";

    /**
     * 成本部门行号
     */
    public static final String TRIP_ENTRYCOSTDEPT = "entrycostdept";

    /**
     * 成本公司行号
     */
    public static final String TRIP_ENTRYCOSTCOMPANY = "entrycostcompany";

    /**
     * 是否多人出差
     */
    public static final String TRIP_ISTRAVELERS = "istravelers";

    /**
     * 出差人员
     */
    public static final String TRIP_TRAVELERS = "travelers";

    /**
     * Holds fbasedataid, the same string as ErPayerConstant.USER_BASEDID, and follows
     * TRIP_TRAVELERS in this class.
     */
    public static final String MUL_BASEDID = "fbasedataid";

    /**
     * 明细行是否编辑
     */
    public static final String TRIPENTRYSTATUS = "tripentrystatus";

    /**
     * 目的地
     */
    public static final String TRIP_MULWAYTO = "mulwayto";

    /**
     * Flag key named after TRIP_MULWAYTO just above; its value puts an is prefix in front of that
     * key's value.
     */
    public static final String TRIP_ISMULWAYTO = "ismulwayto";

    /**
     * Holds ismultravelers, which differs from the istravelers value of TRIP_ISTRAVELERS, so the
     * two flags name separate fields and cannot be swapped.
     */
    public static final String TRIP_ISMULTRAVELERS = "ismultravelers";

    /**
     * 行程日期不允许修改明细日期
     */
    public static final String TRIP_DATE_NOT_CHANGE_DETAIL_DATE = "tripdatenotchangedetail";



}
