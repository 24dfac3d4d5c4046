/*
 * Field keys for the trip entity read by expense records, from bill number and currency to dates
 * and seat grade, plus the parameter name that switches the expense query between views.
 */
package kd.fi.er.common.constant.pool;

/**
 * Every constant is a public static final String, so the class holds keys only and has no
 * behaviour of its own.
 */
public class ExpenseRecordConstant {

    /** 行程实体：单据号 */
    public final static String HEAD_TARGETBILLNO = "targetbillno";
    /** 行程实体：行程日期-区间 */
    public final static String HEAD_TRIPDATEAREATEXT = "tripdateareatext";
    /** 行程实体：发票总张数 */
    public final static String HEAD_INVOICETOTALCOUNT = "invoicetotalcount";
    /** 行程实体：单据币别 */
    public final static String HEAD_TARGETBILLCURRENCY = "targetbillcurrency";
    /** 行程实体：汇率 */
    public final static String HEAD_EXCHANGERATE = "exchangerate";
    /** 行程实体：费用项目 */
    public final static String HEAD_EXPENSEITEM = "expenseitem";
    /** 行程实体：开始日期 */
    public final static String HEAD_STARTDATE = "startdate";
    /** 行程实体：出发日期 */
    public final static String HEAD_TRIPDEPARTUREDATE ="tripdeparturedate";
    /** 行程实体：办理入住时间 **/
    public final static String HEAD_TRIPCHECKINDATE ="tripcheckindate";
    /** 行程实体：发生日期 */
    public final static String HEAD_HAPPENDATE = "happendate";
    /** 行程实体：舱位等级 */
    public final static String HEAD_TRIPMULSEATGRADE = "tripmulseatgrade";
    /** 费用记录查询：个人与团队界面切换的参数 */
    public final static String SHOW_MY_EXPENSE = "showMyExpense";
    
}
