/*
 * Defines, as public static final String constants, the keys for a bill described by the comment
 * below as an apply-for-payment bill. The keys cover a page key, an entity key, header fields, and
 * the fields of several entries: expense detail, payee account with its loan-document sub-entry,
 * payment information, and the bill-header link list. Each entry has an EntryEntityId_ or
 * SubEntryEntityId_ constant for its own key, and most of its fields carry that entry's name as a
 * prefix. Header fields and the run from Repaymentdate to Loanamount carry no prefix, so their
 * entry cannot be read from the name. The class holds no state and has no methods, so callers only
 * read the constants. Each value is a compile-time constant that Java copies into every class
 * using it, so after changing a value those classes must be recompiled too.
 */
package kd.fi.er.common.constant.formproperties.mainbill.publicbiz;

/**
 * 申请付款单
 */
public class ErApplyPayBillConstant {

    /**
     * PAGE_ID and EntityId are different strings, the second being the first without its leading
     * er_ segment. A lookup or comparison keyed on one will not match the other: for example,
     * "er_applypaybill".equals(EntityId) is false. Use whichever the receiving call expects.
     */
    public static final String PAGE_ID = "er_applypaybill";

    /**
     * Nothing in the code ties EntityId to PAGE_ID, so renaming one leaves the other as it was.
     * Its mixed-case identifier also differs from PAGE_ID's upper case, so callers must use the
     * exact spelling.
     */
    public static final String EntityId = "applypaybill";

    //单据编号
    public static final String Billno = "billno";
    //单据状态
    public static final String Billstatus = "billstatus";
    //创建人
    public static final String Creator = "creator";
    //修改人
    public static final String Modifier = "modifier";
    //审核人
    public static final String Auditor = "auditor";
    //审核日期
    public static final String Auditdate = "auditdate";
    //修改时间
    public static final String Modifytime = "modifytime";
    //创建时间
    public static final String Createtime = "createtime";
    //公司
    public static final String Company = "company";
    //业务日期
    public static final String Bizdate = "bizdate";
    //本位币
    public static final String Iscurrency = "iscurrency";
    //描述
    public static final String Description = "description";
    //费用承担公司
    public static final String Costcompany = "costcompany";
    //费用承担部门
    public static final String Costdept = "costdept";
    //申请人
    public static final String Applier = "applier";
    //联系电话
    public static final String Tel = "tel";
    //费用承担组织
    public static final String Org = "org";
    //币种
    public static final String Currency = "currency";
    //表单id
    public static final String Formid = "formid";
    // 申请人岗位冗余
    public static final String Applierpositionstr = "applierpositionstr";
    // 是否有原始凭证
    public static final String Hasvoucher = "hasvoucher";

    //费用明细
    public static final String EntryEntityId_expenseentryentity = "expenseentryentity";
    //序号
    public static final String Expenseentryentity_Seq = "seq";
    //费用项目
    public static final String Expenseentryentity_Expenseitem = "expenseitem";
    //发生日期
    public static final String Expenseentryentity_Happendate = "happendate";
    //币种
    public static final String Expenseentryentity_Entrycurrency = "entrycurrency";
    //汇率
    public static final String Expenseentryentity_Exchangerate = "exchangerate";
    //原币金额
    public static final String Expenseentryentity_Expenseamount = "expenseamount";
    //本位币金额
    public static final String Expenseentryentity_Currexpenseamount = "currexpenseamount";
    //审核原币金额
    public static final String Expenseentryentity_Expeapproveamount = "expeapproveamount";
    //审核本位币
    public static final String Expenseentryentity_Expeapprovecurramount = "expeapprovecurramount";
    //费用承担公司
    public static final String Expenseentryentity_Entrycostcompany = "entrycostcompany";
    //费用承担部门
    public static final String Expenseentryentity_Entrycostdept = "entrycostdept";
    //预算金额
    public static final String Expenseentryentity_Budgetamount = "budgetamount";
    //项目
    public static final String Expenseentryentity_Std_project = "std_project";
    //备注
    public static final String Expenseentryentity_Remark = "remark";
    //关联项目编号
    public static final String Expenseentryentity_Entryprojectno = "entryprojectno";
    //关联合同编号
    public static final String Expenseentryentity_Entrycontractno = "entrycontractno";
    //成本中心
    public static final String Expenseentryentity_Std_entrycostcenter = "std_entrycostcenter";
    //项目名称
    public static final String Expenseentryentity_Entryprojectname = "entryprojectname";
    //合同名称
    public static final String Expenseentryentity_Entrycontractname = "entrycontractname";
    //签订日期
    public static final String Expenseentryentity_Signingdate = "signingdate";
    //合同总金额
    public static final String Expenseentryentity_Totalamount = "totalamount";
    //累计已用金额
    public static final String Expenseentryentity_Expusedamount = "expusedamount";
    //累计报销未通过金额
    public static final String Expenseentryentity_Expreimbursableamount = "expreimbursableamount";

    //费用承担方式
    public static final String Expensesassumeshowtypes = "expensesassumeshowtypes";
    //是否查询预算
    public static final String Isquerybudget = "isquerybudget";
    //是否存在异常占用
    public static final String Hasexception = "hasexception";
    //付款日期（表头）
    public static final String Head_paydate = "head_paydate";
    //是否超预算
    public static final String Isoverbudget = "isoverbudget";
    //提示文本
    public static final String Text_tips = "text_tips";
    //收款单位信息
    public static final String EntryEntityId_accountentry = "accountentry";
    //序号
    public static final String Accountentry_Seq = "seq";
    //付款方式
    public static final String Accountentry_Paymode = "paymode";
    //付款单位
    public static final String Accountentry_Payer = "payer";
    //付款单位开户行
    public static final String Accountentry_Payerbank = "payerbank";
    //付款单位结算账户02
    public static final String Accountentry_Payeraccount02 = "payeraccount02";
    //付款单位结算账户
    public static final String Accountentry_Payeraccount = "payeraccount";
    //币种
    public static final String Accountentry_Accountcurrency = "accountcurrency";
    //汇率
    public static final String Accountentry_Accexchangerate = "accexchangerate";
    //收款方原币金额
    public static final String Accountentry_Orireceiveamount = "orireceiveamount";
    //收款金额
    public static final String Accountentry_Receiveamount = "receiveamount";
    //收款单位银行账户
    public static final String Accountentry_Payeraccount01 = "payeraccount01";
    //银行logo
    public static final String Accountentry_Banklogo = "banklogo";

    //还款日期
    public static final String Accountentry_Entryrepaydate = "entryrepaydate";
    //应还余额（原币金额）
    public static final String Accountentry_Accbalamount = "accbalamount";
    // 应还余额（本位币）
    public static final String Accountentry_Oriaccbalamount = "oriaccbalamount";
    //累计已报销金额(原币)
    public static final String Accountentry_Orgiapplyedreimamount = "orgiapplyedreimamount";
    //累计报销金额（本位币）
    public static final String Accountentry_Applyedreimamount = "applyedreimamount";
    //累计已核销金额（原币）
    public static final String Accountentry_Orgiwriteoffamount = "orgiwriteoffamount";
    //累计核销金额（本位币）
    public static final String Accountentry_Writeoffamount = "writeoffamount";
    //到期未还金额（原币）
    public static final String Accountentry_Oriaccnotpayamount = "oriaccnotpayamount";
    //到期未还金额（本位币）
    public static final String Accountentry_Accnotpayamount = "accnotpayamount";
    //累计预约金额
    public static final String Accountentry_Buildedamount = "buildedamount";
    //已还金额（原币）
    public static final String Accountentry_Oriaccpayedamount = "oriaccpayedamount";
    //累计已还金额(本位币)
    public static final String Accountentry_Accpayedamount = "accpayedamount";
    //业务状态字段（已还账）
    public static final String Accountentry_Billstatusfield = "billstatusfield";

    //累计已归还金额(原币)
    public static final String Accountentry_Orgirepaidamount = "orgirepaidamount";
    //累计归还金额(本位币)
    public static final String Accountentry_Repaidamount = "repaidamount";
    //收款单位部门（CMP付款）
    public static final String Accountentry_Payerdeptid = "payerdeptid";
    //收款单位公司（CMP付款）
    public static final String Accountentry_Payercompid = "payercompid";
    //收款单位类型
    public static final String Accountentry_Payertype = "payertype";
    //供应商
    public static final String Accountentry_Supplier = "supplier";
    //客户
    public static final String Accountentry_Customer = "customer";
    //收款户名
    public static final String Accountentry_Payeraccountname = "payeraccountname";
    //人员
    public static final String Accountentry_Payername = "payername";
    //核算组织
    public static final String Accountentry_Casorg = "casorg";
    //源头单据类型
    public static final String Accountentry_Recsrcbilltype = "recsrcbilltype";
    //源头单据id
    public static final String Accountentry_Recsrcbillid = "recsrcbillid";
    //源头单据行id
    public static final String Accountentry_Recsrcentryid = "recsrcentryid";
    //源头单据号
    public static final String Accountentry_Recsrcbillno = "recsrcbillno";
    // 审核原币金额
    public static final String Accountentry_Accapproveamount = "accapproveamount";
    // 审核本位币金额
    public static final String Accountentry_Accapprovecurramount = "accapprovecurramount";
    // 借款单据列表
    public static final String SubEntryEntityId_accountentry_lk = "accountentry_lk";
    //序号
    public static final String Accountentry_lk_Seq = "seq";
    //源头单据表id
    public static final String Accountentry_lk_Accountentry_lk_stableid = "accountentry_lk_stableid";
    //源头单据id
    public static final String Accountentry_lk_Accountentry_lk_sbillid = "accountentry_lk_sbillid";
    //源头单据行id
    public static final String Accountentry_lk_Accountentry_lk_sid = "accountentry_lk_sid";
    //还款日期
    public static final String Repaymentdate = "repaymentdate";
    //原币金额
    public static final String Approveamount = "approveamount";
    //应还余额
    public static final String Balanceamount = "balanceamount";
    //关联金额
    public static final String Usedamount = "usedamount";
    //关联付款金额（原币）
    public static final String Payamount = "payamount";
    //关联未付金额（原币）
    public static final String Notpayamount = "notpayamount";
    //累计预约金额
    public static final String Loanamount = "loanamount";

    //付款信息
    public static final String EntryEntityId_caspayentry = "caspayentry";
    /**
     * The value "seq" is shared by five constants: Expenseentryentity_Seq, Accountentry_Seq,
     * Accountentry_lk_Seq, Caspayentry_Seq and Billhead_lk_Seq. The string alone cannot tell which
     * entry a row number belongs to, so the caller has to know the entry, by its EntryEntityId_
     * key, when it reads the value. Changing one of these five constants leaves the other four as
     * "seq". This one has no label, unlike most constants in its group.
     */
    public static final String Caspayentry_Seq = "seq";
    //付款单据号
    public static final String Caspayentry_Targetbillno = "targetbillno";
    //付款日期
    public static final String Caspayentry_Targetbizdate = "targetbizdate";
    //实际付款日期
    public static final String Caspayentry_Targetpaydate = "targetpaydate";
    //付款组织
    public static final String Caspayentry_Targetpayorg = "targetpayorg";
    //收/开票组织
    public static final String Caspayentry_Targetopenorg = "targetopenorg";
    //付款账号
    public static final String Caspayentry_Targetpayacct = "targetpayacct";
    //付款银行
    public static final String Caspayentry_Targetpaybank = "targetpaybank";
    //币种
    public static final String Caspayentry_Targetcurrency = "targetcurrency";
    //汇率
    public static final String Caspayentry_Targetexchange = "targetexchange";
    //支付金额
    public static final String Caspayentry_Targetpayamt = "targetpayamt";
    //本位币金额
    public static final String Caspayentry_Targetlocalamount = "targetlocalamount";
    //委托单位
    public static final String Caspayentry_Targetentrustorg = "targetentrustorg";
    //结算方式
    public static final String Caspayentry_Targetsettletype = "targetsettletype";
    /**
     * This constant has no label. By its Caspayentry_ prefix it belongs with the
     * payment-information fields, and its value uses the same target prefix as targetbillno and
     * targetpayacctid, with no separator between the parts.
     */
    public static final String Caspayentry_Targetbillid = "targetbillid";
    //实际付款账户
    public static final String Caspayentry_Targetpayacctid = "targetpayacctid";
    //差额币种
    public static final String Caspayentry_Dpcurrency = "dpcurrency";
    //差额汇率
    public static final String Caspayentry_Dpexchangerate = "dpexchangerate";
    //差额金额
    public static final String Caspayentry_Dpamt = "dpamt";
    //差额本位币金额
    public static final String Caspayentry_Dplocalamt = "dplocalamt";
    //约定汇率
    public static final String Caspayentry_Agreedrate = "agreedrate";
    //兑换损益（收益为正）
    public static final String Caspayentry_Lossamt = "lossamt";
    //手续费
    public static final String Caspayentry_Fee = "fee";
    //手续费币种
    public static final String Caspayentry_Feecurrency = "feecurrency";

    //融合
    public static final String Fullapp = "fullapp";
    //影像单号
    public static final String Imageno = "imageno";
    //成本中心
    public static final String Std_costcenter = "std_costcenter";
    //标准单据类型
    public static final String Stdbilltype = "stdbilltype";
    //日记账头寸支付
    public static final String Ispaybyhead = "ispaybyhead";
    //付款方类型
    public static final String Billpayertype = "billpayertype";
    //付款方id
    public static final String Billpayerid = "billpayerid";
    //加急
    public static final String Isurgent = "isurgent";

    //特殊字段,如审核人具体审批人
    public static final String Nextauditor = "nextauditor";

    //明细分录子单据列表
    public static final String EntryEntityId_billhead_lk = "billhead_lk";
    //序号
    public static final String Billhead_lk_Seq = "seq";
    //源头单据表id
    public static final String Billhead_lk_Billhead_lk_stableid = "billhead_lk_stableid";
    //源头单据id
    public static final String Billhead_lk_Billhead_lk_sbillid = "billhead_lk_sbillid";
    //源头单据行id
    public static final String Billhead_lk_Billhead_lk_sid = "billhead_lk_sid";

    /**
     * These two values use snake_case, unlike the field keys above, and share the
     * applypay_expense_ prefix. They differ only in the last segment, delete versus done. A check
     * must compare the whole string, because a startsWith test on applypay_expense_ accepts both.
     */
    public static final String APPLYPAY_EXPENSE_DELETE = "applypay_expense_delete";//自动删除非报销的行
    /**
     * This is its own constant with a value distinct from the delete key, so an equals comparison
     * against one never matches the other.
     */
    public static final String APPLYPAY_EXPENSE_DONE = "applypay_expense_done";//自动匹配报销行
}
