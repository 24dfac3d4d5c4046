package kd.fi.er.formplugin.report.mb.constants;

/**
 * 部门费用报销分析常量
 *
 */
public class DeptAnalysisConstant {
    /**
     * 全部单据状态未选中
     */
    public static final String ALLSTATUS_SELECT = "allstatus_select";

    /**
     * 全部单据状态选中
     */
    public static final String ALLSTATUS_UNSELECT = "allstatus_unselect";
    /**
     * 处理中未选中
     */
    public static final String INPROCESS_SELECT = "inprocess_select";
    /**
     * 处理中选中
     */
    public static final String INPROCESS_UNSELECT = "inprocess_unselect";
    /**
     * 已完成未选中
     */
    public static final String DONE_SELECT = "done_select";
    /**
     * 已完成选中
     */
    public static final String DONE_UNSELECT = "done_unselect";
    /**
     * 全部单据状态被选中
     */
    public static final String ALLSTATUS_CHECKED = "allstatus_checked";
    /**
     * 处理中被选中
     */
    public static final String INPROCESS_CHECKED = "inprocess_checked";
    /**
     * 已完成被选中
     */
    public static final String DONE_CHECKED = "done_checked";

    /**
     * GroupBy value值
     */
    public static final String DONEVAL = "doneval";
    /**
     * GroupBy value值
     */
    public static final String ALLSTATUSVAL = "allstatusval";
    /**
     * GroupBy value值
     */
    public static final String INPROCESSVAL = "inprocessval";

    /**
     * 全部单据类型未选中
     */
    public static final String ALLBILL_SELECT = "allbill_select";
    /**
     * 全部单据类型被选中
     */
    public static final String ALLBILL_UNSELECT = "allbill_unselect";
    /**
     * 日常费用报销未选中
     */
    public static final String DAILYREIM_SELECT = "dailyreim_select";
    /**
     * 日常费用报销被选中
     */
    public static final String DAILYREIM_UNSELECT = "dailyreim_unselect";
    /**
     * 差旅费报销未选中
     */
    public static final String TRIPREIM_SELECT = "tripreim_select";
    /**
     * 差旅费报销被选中
     */
    public static final String TRIPREIM_UNSELECT = "tripreim_unselect";
    /**
     * 对公报销未选中
     */
    public static final String PUBREIM_SELECT = "pubreim_select";
    /**
     * 对公报销被选中
     */
    public static final String PUBREIM_UNSELECT = "pubreim_unselect";
    /**
     * 全部单据类型被选中
     */
    public static final String ALLBILLTYPE_CHECKED = "allbilltype_checked";
    /**
     * 日常费用报销被选中
     */
    public static final String DAILYREIM_CHECKED = "dailyreim_checked";
    /**
     * 差旅费报销被选中
     */
    public static final String TRIPREIM_CHECKED = "tripreim_checked";
    /**
     * 对公报销被选中
     */
    public static final String PUBREIM_CHECKED = "pubreim_checked";

    /**
     * GroupBy value值
     */
    public static final String DAILYREIMVAL = "dailyreimval";
    /**
     * GroupBy value值
     */
    public static final String TRIPREIMVAL = "tripreimval";
    /**
     * GroupBy value值
     */
    public static final String PUBREIMVAL = "pubreimval";

    /**
     * GroupBy value值
     */
    public static final String EXPENSEITEMVAL = "expenseitemval";
    /**
     * GroupBy value值
     */
    public static final String TRIPEXPENSEITEMVAL = "tripexpenseitemval";
    /**
     * GroupBy value值
     */
    public static final String PROJECTVAL = "projectval";
}
