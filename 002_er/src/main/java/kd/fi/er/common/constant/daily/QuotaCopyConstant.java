/*
 * Gathers the string keys behind quota copying: the copy dialog's button and fields, callback ids,
 * page parameter names, the field list and field ids of quota records, result-count keys, and
 * lookup keys for organisation status and expense item flags. Nothing here holds state, and every
 * member is a static final literal, so Java copies the values into the classes that read them and
 * a changed value needs those classes recompiled. SELECT_FIELDS contains every record key from
 * ID_EMPLOYEE to ID_MODIFIER except the .id paths, plus all quarter and month columns and the
 * ATTR_EXPENSEITEM_CTLMETHOD path.
 */
package kd.fi.er.common.constant.daily;

/**
 * <p>
 * 总额控制自动复制、复制到自动年、自动申请表单常量类
 * </p>
 */
public class QuotaCopyConstant {

    /**
     * Key of the dialog's confirm button; it is the only button key in this class.
     */
    public static final String BTN_OK = "btnok";

    /**
     * 表单
     */
    public static final String ID_QUOTA = "quota";
    /**
     * The dialog keys differ from the record keys further down: the year is year here but dateyear
     * on records, and the expense item is expitem here but expenseitem there, so the two sets
     * cannot stand in for each other.
     */
    public static final String QUOTA_YEAR = "year";
    public static final String QUOTA_CURRENCY = "currency";
    public static final String QUOTA_EXP_ITEM = "expitem";
    public static final String QUOTA_COMPANY = "company";
    public static final String QUOTA_DEPT = "dept";
    public static final String QUOTA_EMPLOYEE = "employee";
    public static final String ID_LAST_MONTH_NO_DATA = "lastmonthnodata";
    public static final String ID_DISABLED_PERSON = "disabledperson";

    public static final String ID_DISABLED_ORG = "disabledorg";

    /**
     * The two quota type strings; Java string equality is case-sensitive, so any comparison must
     * match this camel-case spelling exactly.
     */
    public static final String QUOTA_TYPE_PERSONAL = "quotaPersonal";

    public static final String QUOTA_TYPE_DEPARTMENTAL = "quotaDepartmental";


    /**
     * 回调标识
     */
    public static final String QUOTA_COPY_BACK_ID = "quotaCopyBackId";

    /**
     * Holds a different value from QUOTA_COPY_BACK_ID, which keeps the two callbacks apart when
     * their ids are compared.
     */
    public static final String QUOTA_COPY_SUCCESS_BACK_ID = "quotaCopySuccessBackId";





    /** 查询字段 */
    public static final String SELECT_FIELDS = "company,dept,employee,expenseitem,expenseitem.reimburseamountctlmethod," +
            "currency,dateyear,totalamount,quarter1,quarter2,quarter3,quarter4,month1,month2, month3, month4, month5, month6, " +
            "month7, month8, month9, month10, month11, month12, amounttype," +
            "auditstatus,createtime,modifytime,creator,modifier";


    /** 参数 */
    public static final String PARAM_SELECTIDS = "selectIds";
    public static final String PARAM_BILL_FORM_ID = "billFormId";
    public static final String PARAM_QUOTA_TYPE = "quotaType";


    public static final String ID = "id";

    /**
     * 费用项目控制方式 ,控制方式
     */
    public static final String ATTR_EXPENSEITEM_CTLMETHOD = "expenseitem.reimburseamountctlmethod";


    /**
     * 费用项目控制方式 ,控制方式
     */
    public static final String ATTR_EXP_CTLMETHOD = "reimburseamountctlmethod";


    /**
     * 表单字段 Id
     */
    public static final String ID_MONTH = "month";
    /**
     * ID_MONTH12 is ID_MONTH followed by 12, and ID_QUARTER4 is ID_QUARTER followed by 4;
     * SELECT_FIELDS uses the same pattern for every month and quarter, so ID_MONTH plus 3, for
     * example, gives month3.
     */
    public static final String ID_MONTH12 = "month12";
    public static final String ID_QUARTER = "quarter";
    public static final String ID_QUARTER4 = "quarter4";


    public static final String ID_EMPLOYEE = "employee";
    /**
     * Each _ID key is the matching plain key followed by .id, a dotted path like
     * ATTR_EXPENSEITEM_CTLMETHOD; ID_EMPLOYEE_ID, for instance, is employee.id.
     */
    public static final String ID_EMPLOYEE_ID = "employee.id";
    public static final String ID_COMPANY = "company";
    public static final String ID_COMPANY_ID = "company.id";
    public static final String ID_DEPT = "dept";
    public static final String ID_DEPT_ID = "dept.id";
    public static final String ID_EXPENSEITEM = "expenseitem";
    public static final String ID_EXPENSEITEM_ID = "expenseitem.id";
    public static final String ID_CURRENCY = "currency";
    public static final String ID_CURRENCY_ID = "currency.id";
    public static final String ID_DATEYEAR = "dateyear";
    public static final String ID_TOTAL_AMOUNT = "totalamount";
    public static final String ID_AMOUNT_TYPE = "amounttype";
    public static final String ID_AUDIT_STATUS = "auditstatus";
    public static final String ID_CREATE_TIME = "createtime";
    public static final String ID_MODIFY_TIME = "modifytime";
    public static final String ID_CREATOR = "creator";
    public static final String ID_MODIFIER = "modifier";


    public static final String EXPENSE_ITEM_EDIT = "er_expenseitemedit";

    /**
     * 被禁用的人员数量
     */
    public static final String DISABLED_PERSON_COUNT = "disabledPersonCount";


    /**
     * 被禁用的组织数量
     */
    public static final String DISABLED_ORG_COUNT = "disabledOrgCount";

    /**
     * 被数据已存在
     */
    public static final String REPEAT_COUNT = "repeatCount";

    /**
     * 成功执行的数量
     */
    public static final String SUCCESS_COUNT = "successCount";

    /**
     * 复制到数量
     */
    public static final String COPY_TO_YEAR_BY_EXP_ITEM_COUNT = "copyToYearByExpItemCount";


    /**
     * 逗号
     */
    public static final String SPLIT_COMMA = ",";

    /**
     * 自动复制key 中的 #
     */
    public static final char SPLIT_SIGN = '#';


    /**
     * 是否启用
     */
    public static final String ENABLE = "enable";
    /**
     * 组织
     */
    public static final String ORG = "org";

    /**
     * 是否冻结
     */
    public static final String ISFREEZE = "isfreeze";

    /**
     * 组织视图 form
     */
    public static final String BOS_ORG_STRUCTURE = "bos_org_structure";

    /**
     * 组织视图查询字段
     */
    public static final String BOS_SELECT_FIELD = "id,enable,isfreeze";

    /**
     * Single-character string literals; this class gives them no meaning, which is set only where
     * they are compared.
     */
    public static final String CONST_0 = "0";
    public static final String CONST_1 = "1";
    public static final String CONST_2 = "2";
    public static final String CONST_3 = "3";
    public static final String CONST_A = "A";
    public static final String CONST_B = "B";
    public static final String CONST_C = "C";
    public static final String CONST_D = "D";
    public static final String CONST_E = "E";

    public static final String IS_LEAF = "isleaf";

    /**
     * 是否报销控制 ( 费用项目单据 )
     **/
    public static final String IS_REIMBURSEAMOUNTCTL = "isreimburseamountctl";
    /**
     * Same string as QUOTA_EXP_ITEM, the dialog's expense item key, and not the record key
     * ID_EXPENSEITEM.
     */
    public static final String EXPITEM = "expitem";

}
