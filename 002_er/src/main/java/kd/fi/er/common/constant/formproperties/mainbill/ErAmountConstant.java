/*
 * Defines the string keys of amount limit records: employee, dept and company, year, currency,
 * expense item, control method, audit status, the free, used and balance amounts, two change
 * flags, the monthly and quarterly amounts, the total, the type and the linked bill id and type.
 * The month, quarter, total, type and owner keys appear with the same strings in
 * QuotaCopyConstant.SELECT_FIELDS, for example month1 and quarter4.
 */
package kd.fi.er.common.constant.formproperties.mainbill;

/**
 * <p>额度常量</p>
 */
public class ErAmountConstant {
    /**
     * No other class can create an instance, so the keys are reached only statically.
     */
    private ErAmountConstant() {
    }

    /** 员工 */
    public static final String EMPLOYEE = "employee";
    /** 年份 */
    public static final String DATEYEAR = "dateyear";
    /** 控制方式 */
    public static final String CONTROLMETHOD = "controlmethod";
    /** 公司 */
    public static final String COMPANY = "company";
    /** 空闲限额 */
    public static final String FREEDEDAMOUNT = "freededamount";
    /** 已用限额 */
    public static final String USEDAMOUNT = "usedamount";
    /** 限额余额 */
    public static final String BALANCEAMOUNT = "balanceamount";
    /** 币别 */
    public static final String CURRENCY = "currency";
    /** 费用项目 */
    public static final String EXPENSEITEM = "expenseitem";
    /** 审核状态 */
    public static final String AUDITSTATUS = "auditstatus";
    /** 限额使用情况查询报表 */
    public static final String AMOUNTQUERYREPORT = "amountQueryReport";
    /** 部门 */
    public static final String DEPT = "dept";
    /** 额度变更标记 */
    public static final String AMOUNTCHANGEFLAG = "amountchangeflag";
    /** 季度变更标记 */
    public static final String QUARTERCHANGEFLAG = "quarterchangeflag";
    /** 1月限额 */
    public static final String MONTH_1 = "month1";
    /** 2月限额 */
    public static final String MONTH_2 = "month2";
    /** 3月限额 */
	public static final String MONTH_3 = "month3";
    /** 4月限额 */
	public static final String MONTH_4 = "month4";
    /** 5月限额 */
	public static final String MONTH_5 = "month5";
    /** 6月限额 */
	public static final String MONTH_6 = "month6";
    /** 7月限额 */
	public static final String MONTH_7 = "month7";
    /** 8月限额 */
	public static final String MONTH_8 = "month8";
    /** 9月限额 */
	public static final String MONTH_9 = "month9";
    /** 10月限额 */
	public static final String MONTH_10 = "month10";
    /** 11月限额 */
	public static final String MONTH_11 = "month11";
    /** 12月限额 */
	public static final String MONTH_12 = "month12";
    /** 第一季度限额 */
	public static final String QUARTER_1 = "quarter1";
    /** 第二季度限额 */
	public static final String QUARTER_2 = "quarter2";
    /** 第三季度限额 */
	public static final String QUARTER_3 = "quarter3";
    /** 第四季度限额 */
	public static final String QUARTER_4 = "quarter4";
    /** 总限额 */
	public static final String TOTALAMOUNT = "totalamount";
    /** 限额类型 */
	public static final String AMOUNTTYPE = "amounttype";
    /** 挂账单ID */
	public static final String WBSRCBILLID = "wbsrcbillid";
	/** 挂账单据类型 */
	public static final String WBSRCBILLTYPE = "wbsrcbilltype";



}
