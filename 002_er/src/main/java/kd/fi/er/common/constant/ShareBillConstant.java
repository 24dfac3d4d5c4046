/*
 * Collects string constants that name the expense share bill and its fields, with the meaning of
 * each given in its trailing comment. Nothing here runs or holds state: every member is a public
 * static final String, so the values are compile-time constants copied into any class that reads
 * them. Divider comments split the constants into three groups. The first holds header fields and
 * share-method values. The second holds the columns of the entry awaiting share, mostly suffixed
 * _wait, plus this_e_ totals. The third holds rule-entry fields whose suffix matches a rule value
 * such as comrule, orgrule or monthrule.
 */
package kd.fi.er.common.constant;

public class ShareBillConstant {
    // 分摊单标准化常量
    public static final String ER_EXPENSESHAREBILL = "er_expensesharebill";// 费用分摊单

    public static final String CURRENCY = "currency";// 币种
    public static final String SHARESTATUS = "sharestatus";// 分摊状态
    /**
     * The values comrule, orgrule and monthrule come back as suffixes in the rule-entry keys
     * further down, for example sharerate_comrule, entrycostcompany_orgrule and
     * entrymonth_monthrule, so each of those columns can be told apart by its rule suffix.
     */
    public static final String SHARERULE = "sharerule";// 分摊规则
    public static final String SHARERULE_COMMON = "comrule";// 通用分摊规则
    public static final String SHARERULE_ORG = "orgrule";// 分摊规则-承担公司/承担部门
    public static final String SHARERULE_MONTH = "monthrule";// 分摊规则-发生月
    public static final String SHARERULE_YEAR = "yearrule";// 分摊规则-发生年
    public static final String SHARERULE_EXPENSEITEM = "expenseitemrule";// 分摊单标准化常量-费用项目规则-核算项目
    /**
     * Unlike the bare rule values above, these three keys carry a sharerule_ prefix and, per their
     * comments, give the occurrence date and the start and end of a date range.
     */
    public static final String SHARERULE_DATE = "sharerule_date";// 分摊规则-发生日期
    public static final String SHARERULE_STARTDATE = "sharerule_startdate";// 分摊规则-开始日期
    public static final String SHARERULE_ENDDATE = "sharerule_enddate";// 分摊规则-结束日期

    public static final String ISSHARED = "isshared";// 是否分摊给子公司
    public static final String SHARECOMPANY = "sharecompany";// 分摊公司
    /**
     * SHAREMETHOD takes one of the three lower-case values below, avg, rate or amount.
     */
    public static final String SHAREMETHOD = "sharemethod";// 分摊方式
    public static final String SHAREMETHOD_AVG = "avg";// 平均金额
    public static final String SHAREMETHOD_RATE = "rate";// 比例
    public static final String SHAREMETHOD_AMOUNT = "amount";// 总金额
    /**
     * The four amount keys form two pairs: the waiting amount and the already-shared amount, each
     * with its own approved counterpart, so requested and approved sums are kept apart.
     */
    public static final String WAITAMOUNT = "waitamount";// 待摊金额
    public static final String WAITAPPROVEAMOUNT = "waitapproveamount";// 待摊批准金额
    public static final String REIMBURSEAMOUNT = "reimburseamount";// 已摊金额
    public static final String APPROVEAMOUNT = "approveamount";// 已摊批准金额
    /**
     * The total, still-available and per-line share ratios are three separate keys whose names
     * differ only by prefix.
     */
    public static final String SUMSHARERATE = "sumsharerate";// 总共分摊比例
    public static final String CANSHARERATE = "cansharerate";// 可分摊比例
    public static final String SHARERATE = "sharerate";// 分摊比例
    public static final String LKWAITENTRYID = "lkwaitentryid";// 关联分摊单

    public static final String REMARK = "remark";// 事由
    /**
     * This key has the same trailing comment as SHARERULE_MONTH but a different value, entrymonth
     * against monthrule, so the two are not interchangeable.
     */
    public static final String ENTRYMONTH = "entrymonth";// 分摊规则-发生月

    // ---------------------------------------分割线--------------------------------------------------------
    public static final String EXPENSEENTRYENTITY_WAIT = "expenseentryentity_wait";//费用分录
    public static final String SOURCEBILLNO = "sourcebillno";//来源单据编号
    public static final String ENTRYCOSTCOMPANY_WAIT = "entrycostcompany_wait";//承担公司
    public static final String ENTRYCOSTDEPT_WAIT = "entrycostdept_wait";//承担部门
    public static final String EXPENSEITEM_WAIT = "expenseitem_wait";//费用项目
    public static final String STD_PROJECT_WAIT = "std_project_wait";//项目
    public static final String HAPPENDATE_WAIT = "happendate_wait";//发生时间
    public static final String ENTRYCURRENCY_WAIT = "entrycurrency_wait";//币种
    public static final String EXCHANGERATE_WAIT = "exchangerate_wait";//汇率
    public static final String EXPENSEAMOUNT_WAIT = "expenseamount_wait";//报销金额
    public static final String CURREXPENSEAMOUNT_WAIT = "currexpenseamount_wait";//报销金额(本位币)
    public static final String EXPEAPPROVEAMOUNT_WAIT = "expeapproveamount_wait";//批准金额
    /**
     * The value ends in _w, not _wait, so appending _wait to a base name would not produce it;
     * AIRPORTCONSTRUCTION_WAIT below ends the same way, so refer to both through their constants.
     */
    public static final String EXPAPPROVECURRAMOUNT_WAIT = "expeapprovecurramount_w";//批准金额(本位币)
    public static final String APPROVETAX_WAIT = "approvetax_wait";//计算批准含税金额(本位币)
    public static final String TAXRATE_WAIT = "taxrate_wait";//计算批准税率%
    public static final String TAXAMOUNT_WAIT = "taxamount_wait";//计算批准不含税金额(本位币)
    public static final String ORIENTRYAMOUNT_WAIT = "orientryamount_wait";//分录本币原似金额
    public static final String REMARK_WAIT = "remark_wait";//事由
    public static final String IS_SPECIAL_INVOICE_WAIT = "is_special_invoice_wait";//多张专票
    public static final String OFFSET_WAIT = "offset_wait";//冲借款
    public static final String DEDUCTIBLETAX_WAIT = "deductibletax_wait";//可抵扣税额
    public static final String INVOICENO_ENTRY_WAIT = "invoiceno_entry_wait";//发票号码
    public static final String INVOICELINK_WAIT = "invoicelink_wait";//电子发票
    public static final String SERIALNO_ENTRY_WAIT = "serialno_entry_wait";//业务流水号
    public static final String INVOICETYPEITEM_WAIT = "invoicetypeitem_wait";//发票事项
    public static final String EXPENSEGOODSNAME_WAIT = "expensegoodsname_wait";//项目名称
    public static final String TAXCLASSCODE_WAIT = "taxclasscode_wait";//税收分类编码
    public static final String AIRPORTCONSTRUCTION_WAIT = "airportconstructionfee_w";//民航发展基金
    public static final String ITEMFROM_WAIT = "itemfrom_wait";//分录来源
    /**
     * These three keys have no _wait suffix although they sit in this block; per their comments
     * they record the bill type, bill id and entry id a row came from.
     */
    public static final String SRCBILLTYPE = "srcbilltype";// 分录上-单据唯一标识
    public static final String SOURCEBILLID_ID = "sourcebillid";// 分录上-来源单据id
    public static final String SOURCEENTRYID = "sourceentryid";// 分录上-来源分录id
    public static final String STD_ENTRYCOSTCENTER_WAIT = "std_entrycostcenter_wait";// 成本中心(初始为分录上)
    public static final String ENTRYWLTYPE_WAIT = "entrywltype_wait";// 物料类型(初始为分录上)
    public static final String ENTRYWLUNIT_WAIT = "entrywlunit_wait";// 物料(初始为分录上)
    public static final String ENTRYPRODUCTTYPE_WAIT = "entryproducttype_wait";// 产品类型(初始为分录上)
    public static final String SHAREREMARK = "shareremark";// 分摊单分录待分摊备注
    public static final String EXPQUOTETYPE_WAIT = "expquotetype_wait";// 计量方式(初始为分录上)
    public static final String PRICE_WAIT = "price_wait";// 单价(初始为分录上)
    public static final String CURPRICE_WAIT = "curprice_wait";// 本位币单价(初始为分录上)
    /**
     * The value is entrysharedamount, with a d that the constant name lacks, so search by the
     * value when tracing it.
     */
    public static final String ENTRYSHAREAMOUNT = "entrysharedamount";// 来源分摊单待分摊金额（来自分摊单的待分摊金额或分摊单的费用分录的待分摊金额）
    /**
     * Per their comments, the this_e_ keys hold totals built by summing _wait columns. THIS_E_TAX,
     * for example, is the summed approved tax-inclusive amount minus the summed tax-exclusive
     * amount, so 110 and 100 give 10.
     */
    public static final String THIS_E_APPLYAMOUNT = "this_e_applyamount";// 本次申请金额赋值：报销金额累加
    public static final String THIS_E_CURRAPPLYAMOUNT = "this_e_currapplyamount";// 本次申请金额(本位币)赋值：报销金额本位币累加
    public static final String THIS_E_APPROVEAMOUNT = "this_e_approveamount";// 本次批准金额赋值:批准金额累加
    public static final String THIS_E_APPROVECURRAMOUNT = "this_e_approvecurramount";// 本次批准金额(本位币)赋值：批准金额本位币累加
    public static final String THIS_E_APPROVETAX = "this_e_approvetax";// 本次批准含税金额(本位币)赋值：批准含税累加
    public static final String THIS_E_TAX = "this_e_tax";// 本次批准税额(本位币)赋值：批准含税累加-批准不含税累加
    public static final String THIS_E_NOTAX = "this_e_notax";// 本次批准不含税金额(本位币)赋值：计算批准不含税累加
    /**
     * This key shares its comment with THIS_E_APPROVETAX, but its value is spelled apporvetax
     * rather than approvetax, so the two are distinct keys.
     */
    public static final String THIS_E_APPORVETAX = "this_e_apporvetax";// 本次批准含税金额(本位币)赋值：批准含税累加
    public static final String THIS_E_APPROVENOTAX = "this_e_approvenotax";// 本次批准不含税金额(本位币)赋值：批准不含税金额累加
    public static final String THIS_E_CURPRICE = "this_e_curprice";// 本次本位币单价赋值：本位币单价累加
    // ---------------------------------------分割线--------------------------------------------------------
    // --分摊单标准化常量--人员分摊新增常量信息
    public static final String EXPENSEENTRYENTITY_RULE = "expenseentryentity_rule";// 费用分录实体
    public static final String ENTRYCOSTCOMPANY_RULE = "entrycostcompany_orgrule";// 承担公司
    public static final String ENTRYCOSTDEPT_RULE = "entrycostdept_orgrule";// 承担部门
    public static final String STD_PROJECT_RULE = "std_project_comrule";// 分录排除项目
    public static final String SHARERATE_RULE = "sharerate_comrule"; // 分摊比例
    public static final String ENTRYMONTH_RULE = "entrymonth_monthrule"; // 发生月份
    public static final String SHAREAMOUNT_COMRULE = "shareamount_comrule"; // 待分摊金额
    public static final String SHAREAPPAMOUNT_COMRULE = "shareappamount_comrule"; // 待分摊批准金额
    public static final String SHARECURRENCY_COMRULE = "sharecurrency_comrule"; // 待摊币种
    public static final String SHARESEQ_COMRULE = "sharewaitseq_comrule"; // 排序规则
    /**
     * Per its comment, this column holds the id of the waiting entry that a rule row refers to.
     */
    public static final String SHAREWAITID_COMRULE = "sharewaitid_comrule";// 待分摊分录ID
    // --分摊单标准化常量--费用分摊--费用项目
    public static final String SHAREWAITID_EXPENSE_ITEM = "entryexpenseitem";// 费用分摊--费用项目:WAIT+分录id
    // --分摊单标准化常量--差旅分摊--明细级--费用项目
    public static final String SHAREWAITID_TRAVEL_EXPENSE_ITEM = "entrytravelexpenseitem";// 差旅：WAIT+分录id
}
