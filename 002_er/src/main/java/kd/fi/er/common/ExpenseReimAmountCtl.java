package kd.fi.er.common;

/**
 * 费用报销单反冲报销单金额是否有限制字段内码
 */
public class ExpenseReimAmountCtl {
    /**不控制*/
    public static final String NO = "0";
    /**按申请人控制*/
    public static final String PERNSON = "1";
    /**按部门控制*/
    public static final String DEPT = "2";
}
