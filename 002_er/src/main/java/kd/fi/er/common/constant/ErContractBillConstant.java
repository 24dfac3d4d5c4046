/*
 * Declares the string keys of a contract bill whose entity key is contractbill. They cover header
 * fields, the expense entry expenseentryentity with its rule and link sub-entries, the share
 * detail entry, contract-party and relation entries, a project write-off entry, and operation and
 * push-parameter keys. There is no logic or state. Some keys repeat across entries, seq above all,
 * so a field key is unambiguous only together with its entry key. The file's own comments show
 * naming patterns: curr marks base-currency amounts, ori marks original-currency ones, sd prefixes
 * share-detail copies of expense fields, and _lk_ marks link fields.
 */
package kd.fi.er.common.constant;

public class ErContractBillConstant {

    //项目
    public static final String ADVCONAPPROJECT = "advconapproject";
    //合同类型
    public static final String CONTRACT_TYPE = "contracttype";

    //是否有框架合同
    public static final String FRAMEWORKCONTRACT = "frameworkcontract";

    //合同当事方
    public static final String CONTRACT_PARTY_ENTRY = "contractpartyentry";

    public static final String DELETE_ENTRY_PARTY = "deleteentryparty";
    //合同结算币别
    public static final String CONTRACT_CURRENCY = "contractcurrency";
    //合同单据行报价类型
    public static final String QUOTE_TYPE = "quotetype";
    //合同结算汇率
    public static final String CHANGE_RATE = "changerate";
    //合同单据行币别
    public static final String ENTRY_CURRENCY = "entrycurrency";
    //合同单据行报价
    public static final String EXP_QUOTE_TYPE = "expquotetype";
    //合同单据行汇率
    public static final String EXCHANGE_RATE = "exchangerate";
    //单据行含税金额
    public static final String EXPENSE_AMOUNT = "expenseamount";
    //单据行含税金额(本位币)
    public static final String CURR_EXPENSE_AMOUNT = "currexpenseamount";
    //前含税合计
    public static final String ORI_ENTRY_AMOUNT = "orientryamount";
    //税率
    public static final String EXP_TAX_RATE = "taxrate";
    //合同单据行不含税金额
    public static final String EXP_TAX_AMOUNT = "taxamount";
    //合同单据行不含税金额(本位币)
    public static final String EXP_PRICE_WITH_TAX = "exppricewithtax";
    //数量
    public static final String NUM = "num";

    //合同关联的申请单申请金额（本位币）
    public static final String ORI_APPLY_AMOUNT = "oriapplyamount";
    //合同金额
    public static final String CONTRACTAMOUNT = "contractamount";
    //合同单据头含税总金额
    public static final String BILL_TAX_AMOUNT = "billtaxamount";

    /**
     * Key originalamount also begins with ori, so a prefix match on ori alone does not separate it
     * from original-currency keys such as oriapplyamount.
     */
    public static final String ORIGINAL_AMOUNT = "originalamount";

    //合同单据头税率
    public static final String BILL_TAX_RATE = "billtaxrate";

    //合同源单类型标记
    public static final String CONTRACTS_CONN = "contractsconn";

    //合同关联关系
    public static final String CONTRACT_RELATION = "contractrelation";
    //原始合同
    public static final String SELECT_CONTRACTS = "selectcontracts";
    
    /**
     * Key basedatabillno; the contract relation entry further down uses a different key,
     * basedataid1, for its bill number.
     */
    public static final String BASE_DATA_BILL_NO = "basedatabillno";
    
    //当事人类型
    public static final String PARTY_TYPE = "partytype";
    
    //签约主体
    public static final String CONTRACT_PARTY = "contractparty";
    
    //签约主体
    public static final String SIGN_CONTRACT = "signcontract";
    
    /**
     * Party keys parta and partb, with partother below completing the set.
     */
    public static final String PART_A = "parta";
    
    /**
     * partb is a prefix of partbtype further down, so matching must compare whole keys.
     */
    public static final String PART_B = "partb";

    //其他当事方
    public static final String PART_OTHER = "partother";

    /**
     * Entity key contractbill; the mixed-case constants that follow are its header field keys.
     */
    public static final String EntityId = "contractbill";

    /**
     * Most header keys from here down to hasvoucher carry the same strings as BasePageConstant
     * keys, such as billno, billstatus, creator, costcompany, costdept and applierpositionstr;
     * auditor, auditdate and hasvoucher have no counterpart there.
     */
    public static final String Billno = "billno";// 单号
    public static final String Billstatus = "billstatus";// 状态
    public static final String Creator = "creator";// 创建者
    public static final String Modifier = "modifier";// 修改者
    public static final String Auditor = "auditor";
    public static final String Auditdate = "auditdate";
    public static final String Modifytime = "modifytime";
    public static final String Createtime = "createtime";
    public static final String Company = "company";// 公司
    public static final String Bizdate = "bizdate";// 业务日期
    public static final String Iscurrency = "iscurrency";// 多币别
    public static final String Description = "description";// 说明
    /**
     * costcompany and costdept are the header cost keys; the row-level ones are entrycostcompany
     * and entrycostdept in the expense entry.
     */
    public static final String Costcompany = "costcompany";// 承担公司
    public static final String Costdept = "costdept";// 承担部门
    public static final String Applier = "applier";// 申请人
    /**
     * Value org is the same as BasePageConstant.DEPT, so both constants address one key.
     */
    public static final String Org = "org";// 申请人部门
    /**
     * Header currency; rows use entrycurrency, and the contract settlement currency is
     * contractcurrency.
     */
    public static final String Currency = "currency";// 币别
    public static final String Tel = "tel";// 电话
    /**
     * Value formid, the same as BasePageConstant.FORM_ID.
     */
    public static final String Formid = "formid";// 单据类型
    /**
     * Text key applierpositionstr; BasePageConstant also has applierposition for the position
     * itself, which this class does not declare.
     */
    public static final String Applierpositionstr = "applierpositionstr";// 申请人职位
    public static final String Hasvoucher = "hasvoucher";// 是否生成凭证

    // EntryEntityId_expenseentryentity EntryEntityInfo
    // 费用行
    public static final String EXPENSEENTRYENTITY = "expenseentryentity";
    /**
     * Every seq constant in this class has the value seq, so seq identifies a row number only
     * together with the entry key it is read from.
     */
    public static final String Expenseentryentity_Seq = "seq";// 序号
    /**
     * expenseitem matches AmountFreedPageConstant.EXPENSE_ITEM and is the stem of sdexpenseitem in
     * the share detail entry.
     */
    public static final String Expenseentryentity_Expenseitem = "expenseitem";// 费用名称
    public static final String Expenseentryentity_Happendate = "happendate";// 发生日期
    /**
     * The curr-infixed key on the next line holds the base-currency figure; the same pairing
     * recurs in reimbursedamount with reimbursedcurramount and pushedamount with pushedcurramount.
     */
    public static final String Expenseentryentity_Expeapproveamount = "expeapproveamount";// 含税金额
    public static final String Expenseentryentity_Expeapprovecurramount = "expeapprovecurramount";// 含税金额(本位币)
    /**
     * entrycostcompany and entrycostdept match BasePageConstant.ENTRY_COST_COMPANY and
     * ENTRY_COST_DEPT.
     */
    public static final String Expenseentryentity_Entrycostcompany = "entrycostcompany";// 承担公司
    public static final String Expenseentryentity_Entrycostdept = "entrycostdept";// 承担部门
    public static final String Expenseentryentity_Budgetamount = "budgetamount";// 剩余预算金额
    /**
     * std_project is the stem of std_project_comrule in the rule sub-entry and of sdstd_project in
     * the share detail entry.
     */
    public static final String Expenseentryentity_Std_project = "std_project";// 项目
    // SubEntryEntityId_expenseentryentity_rule MulBasedataFieldEditInfo
    public static final String SubEntryEntityId_expenseentryentity_rule = "expenseentryentity_rule";
    public static final String Expenseentryentity_rule_Seq = "seq";// 序号
    /**
     * Rule keys append a scope suffix to a field key: _orgrule for company and dept, _monthrule
     * for month, and _comrule for project, rate and amounts.
     */
    public static final String Expenseentryentity_rule_Entrycostcompany_orgrule = "entrycostcompany_orgrule";// 承担公司（生效字段范围）
    public static final String Expenseentryentity_rule_Entrycostdept_orgrule = "entrycostdept_orgrule";// 承担部门（生效字段范围）
    /**
     * entrymonth appears again as sdentrymonth in the share detail entry.
     */
    public static final String Expenseentryentity_rule_Entrymonth_monthrule = "entrymonth_monthrule";// 分配月份（生效字段范围）
    public static final String Expenseentryentity_rule_Std_project_comrule = "std_project_comrule";// 项目（生效字段范围）
    /**
     * Rate and the two amounts below share the _comrule suffix, and their comments mark them as
     * values split evenly by month.
     */
    public static final String Expenseentryentity_rule_Sharerate_comrule = "sharerate_comrule";// 分配比例(按月均摊)
    public static final String Expenseentryentity_rule_Shareremark = "shareremark";// 分摊备注
    /**
     * sharerulekey carries no amount; per its comment it ties a row to the matching share rule
     * row.
     */
    public static final String Expenseentryentity_rule_Sharerulekey = "sharerulekey";// 当前行对应分摊规则行辅助字段
    public static final String Expenseentryentity_rule_Shareamount_comrule = "shareamount_comrule";// 金额(按月均摊)
    public static final String Expenseentryentity_rule_Shareappamount_comrule = "shareappamount_comrule";// 申请金额(按月均摊)

    /**
     * The key starts with orgi, not ori, so pairing original-currency keys by an ori prefix will
     * not find it; expebalanceamount on the next line is its base-currency partner.
     */
    public static final String Expenseentryentity_Orgiexpebalanceamount = "orgiexpebalanceamount";// 实报金额（原币）
    public static final String Expenseentryentity_Expebalanceamount = "expebalanceamount";// 实报金额（本位币）
    /**
     * Row-level pushed amount; pushedcurramount further down is its base-currency form.
     */
    public static final String Expenseentryentity_Pushedamount = "pushedamount";// 已推送金额（行上）
    /**
     * Its comment marks it as not recalculated, like the ac-prefixed keys below.
     */
    public static final String Expenseentryentity_Reimbursedamount = "reimbursedamount";// 已报销金额(不重算)
    public static final String Expenseentryentity_Reimbursedcurramount = "reimbursedcurramount";// 已报销金额（本位币）
    /**
     * canloanamount and canloancurramount are also the values of
     * ApplyBillPageConstant.ENTRY_CANLOANAMOUNT and ENTRY_CANLOANCURRAMOUNT, so both classes
     * address the same row keys.
     */
    public static final String Expenseentryentity_Canloanamount = "canloanamount";// 可借款金额（单据行）
    public static final String Expenseentryentity_Canloancurramount = "canloancurramount";// 可借款金额（本位币）
    public static final String Expenseentryentity_Pushedcurramount = "pushedcurramount";// 行已推送金额（本位币）
    public static final String Expenseentryentity_Mobiledeldoneflag = "mobiledeldoneflag";// 复制出来的费用行，此字段标记为已处理
    /**
     * std_entrycostcenter is the stem of sdstd_entrycostcenter in the share detail entry, while
     * the header uses std_costcenter.
     */
    public static final String Expenseentryentity_Std_entrycostcenter = "std_entrycostcenter";// 成本中心
    /**
     * The three wbsrc keys hold the source bill type, bill id and row id; wbsrcbillno further down
     * adds the bill number.
     */
    public static final String Expenseentryentity_Wbsrcbilltype = "wbsrcbilltype";// 来源单据类型
    public static final String Expenseentryentity_Wbsrcbillid = "wbsrcbillid";// 来源WBS单据
    public static final String Expenseentryentity_Wbsrcentryid = "wbsrcentryid";// 来源WBS单据分录ID
    /**
     * price is paired with curprice, changeprice and changecurprice below, and with sdprice and
     * sdcurprice in the share detail entry.
     */
    public static final String Expenseentryentity_Price = "price";// 单价
    public static final String Expenseentryentity_Entryremark = "entryremark";// 备注
    /**
     * Here ori sits inside the key, exporiwithholdingamount against expwithholdingamount, so the
     * ori marker is not always a prefix.
     */
    public static final String Expenseentryentity_Exporiwithholdingamount = "exporiwithholdingamount";// 报销余额抵扣金额（原币）
    public static final String Expenseentryentity_Expwithholdingamount = "expwithholdingamount";// 报销余额抵扣金额（本位币）
    public static final String Expenseentryentity_Wbsrcbillno = "wbsrcbillno";// 来源单据编号
    /**
     * entrychangeamount pairs with entryorichangeamount, again with ori inside the key;
     * entrychangeableamount is a different key despite the shared stem.
     */
    public static final String Expenseentryentity_Entrychangeamount = "entrychangeamount";// 可变更金额（报销币）
    public static final String Expenseentryentity_Entryorichangeamount = "entryorichangeamount";// 可变更金额（原币）
    public static final String Expenseentryentity_Entrycontractamount = "entrycontractamount";// 合同关联金额
    public static final String Expenseentryentity_Entrychangeableamount = "entrychangeableamount";// 已变更金额
    public static final String Expenseentryentity_Itemfrom = "itemfrom";// 行标记
    /**
     * Per the comments here, the ac prefix marks values synced from the expense bill and not
     * recalculated: acexpeapproveamount mirrors expeapproveamount, actaxamount mirrors taxamount,
     * and acorientryamount mirrors orientryamount.
     */
    public static final String Expenseentryentity_Acexpeapproveamount = "acexpeapproveamount";// 含税金额(不重算，费报单同步冗余)
    public static final String Expenseentryentity_Acexpeapprovecurramount = "acexpeapprovecurramount";// 含税金额(本位币)(不重算，费报单同步冗余)
    /**
     * A change prefix gives the changeable amount for a stem: changetaxamount for taxamount,
     * changeorientryamount for orientryamount, and changeprice and changecurprice for price and
     * curprice.
     */
    public static final String Expenseentryentity_Changetaxamount = "changetaxamount";// 可变更不含税金额（报销币）
    public static final String Expenseentryentity_Actaxamount = "actaxamount";// 不含税金额（报销币，不重算，费报单同步冗余）
    public static final String Expenseentryentity_Changeorientryamount = "changeorientryamount";// 可变更不含税金额（原币）
    public static final String Expenseentryentity_Acorientryamount = "acorientryamount";// 不含税金额（原币，不重算，费报单同步冗余）
    public static final String Expenseentryentity_Curprice = "curprice";// 不含税金额（本位币）
    public static final String Expenseentryentity_Changeprice = "changeprice";// 可变更不含税金额（费用币）
    public static final String Expenseentryentity_Changecurprice = "changecurprice";// 可变更不含税金额（本位币）
    /**
     * approvetax is carried into the share detail entry as sdapprovetax.
     */
    public static final String Expenseentryentity_Approvetax = "approvetax";// 当前变更单行税率
    public static final String Expenseentryentity_Paymenttypeid = "paymenttypeid";// 付款方式
    public static final String Expenseentryentity_Paypercent = "paypercent";// 付款比例
    public static final String Expenseentryentity_Invoicetype = "invoicetype";// 发票类型
    public static final String Expenseentryentity_Assetunit = "assetunit";// 计量单位
    /**
     * fentryproducttype has no sd counterpart with the same stem; the share detail entry uses
     * sdentryproducttype.
     */
    public static final String Expenseentryentity_Fentryproducttype = "fentryproducttype";// 产品分类
    /**
     * Payment amounts come in four keys: ori-prefixed for original currency and plain for base
     * currency, each split into payed and notpay.
     */
    public static final String Expenseentryentity_oriexppayedamount = "oriexppayedamount";// 已支付金额(原币)
    public static final String Expenseentryentity_oriexpnotpayamount = "oriexpnotpayamount";// 应支付金额(原币)
    public static final String Expenseentryentity_exppayedamount = "exppayedamount";// 已支付金额(本位币)
    public static final String Expenseentryentity_expnotpayamount = "expnotpayamount";// 应支付金额(本位币)
    // SubEntryEntityId_expenseentryentity_lk LinkEntryEntityInfo
    public static final String SubEntryEntityId_expenseentryentity_lk = "expenseentryentity_lk";
    /**
     * Link sub-entry keys are the sub-entry key followed by _stableid, _sbillid and _sid for
     * source table, bill and row; billhead_lk below follows the same pattern.
     */
    public static final String Expenseentryentity_lk_Seq = "seq";// 序号
    public static final String Expenseentryentity_lk_Expenseentryentity_lk_stableid = "expenseentryentity_lk_stableid";// 源表id
    public static final String Expenseentryentity_lk_Expenseentryentity_lk_sbillid = "expenseentryentity_lk_sbillid";// 源单id
    public static final String Expenseentryentity_lk_Expenseentryentity_lk_sid = "expenseentryentity_lk_sid";// 源单行id

    // 其他信息
    public static final String Expensesassumeshowtypes = "expensesassumeshowtypes";// 费用承担方式（页面逻辑）
    /**
     * This flag and isoverbudget below are marked as page logic in their comments.
     */
    public static final String Isquerybudget = "isquerybudget";// 是否预算查询（页面逻辑）
    public static final String Hasexception = "hasexception";// 异常情况
    public static final String Head_paydate = "head_paydate";// 预计付款日期
    public static final String Isoverbudget = "isoverbudget";// 超预算（页面逻辑）
    public static final String Text_tips = "text_tips";// 文字294349912
    /**
     * unauditmsg and isshared below are both tied by their comments to blocking submission.
     */
    public static final String Unauditmsg = "unauditmsg";// 禁提交提示信息（页面提交逻辑用）
    // 分摊规则信息
    public static final String Sharerule = "sharerule";// 分摊规则
    /**
     * These dates carry the sharerule prefix, which keeps them apart from the contract dates
     * startdate and enddate further down.
     */
    public static final String Sharerule_startdate = "sharerule_startdate";// 开始日期（分摊规则）
    public static final String Sharerule_enddate = "sharerule_enddate";// 结束日期(分摊规则)
    public static final String Sharemethod = "sharemethod";// 分摊方式
    /**
     * isbeforeshare and isshared are both share flags; by its comment the first orders sharing
     * before approval.
     */
    public static final String Isbeforeshare = "isbeforeshare";// 先分摊后审批
    public static final String Isshared = "isshared";// 是否分摊（逻辑禁提交用）
    // 分摊明细信息
    public static final String EntryEntityId_sharedetailentry = "sharedetailentry";// 分摊明细分录
    /**
     * Share detail seq uses the same seq string as every other seq constant here.
     */
    public static final String Sharedetailentry_Seq = "seq";// 序号
    /**
     * Most share detail keys are sd plus an expense-entry key: sdentrycostcompany for
     * entrycostcompany, sdexpenseitem for expenseitem, sdhappendate for happendate and sdtaxrate
     * for taxrate.
     */
    public static final String Sharedetailentry_Sdentrycostcompany = "sdentrycostcompany";// 承担公司
    public static final String Sharedetailentry_Sdentrycostdept = "sdentrycostdept";// 承担部门
    public static final String Sharedetailentry_Sdexpenseitem = "sdexpenseitem";// 费用项目
    public static final String Sharedetailentry_Sdstd_project = "sdstd_project";// 项目
    public static final String Sharedetailentry_Sdentrymonth = "sdentrymonth";// 所属期
    public static final String Sharedetailentry_Sdhappendate = "sdhappendate";// 发生日期
    /**
     * sdentrycurrency and sdexchangerate mirror entrycurrency and exchangerate, declared near the
     * top.
     */
    public static final String Sharedetailentry_Sdentrycurrency = "sdentrycurrency";// 币别
    public static final String Sharedetailentry_Sdexchangerate = "sdexchangerate";// 汇率
    /**
     * sdexpenseamount and sdcurrexpenseamount follow expenseamount and currexpenseamount and keep
     * the curr marker.
     */
    public static final String Sharedetailentry_Sdexpenseamount = "sdexpenseamount";// 金额（申请币）
    public static final String Sharedetailentry_Sdcurrexpenseamount = "sdcurrexpenseamount";// 含税金额（本位币）
    public static final String Sharedetailentry_Sdtaxrate = "sdtaxrate";// 税率
    /**
     * sdtaxamount and sdorientryamount follow taxamount and orientryamount.
     */
    public static final String Sharedetailentry_Sdtaxamount = "sdtaxamount";// 不含税金额
    public static final String Sharedetailentry_Sdorientryamount = "sdorientryamount";// 不含税金额（原币）
    public static final String Sharedetailentry_Sdexpeapproveamount = "sdexpeapproveamount";// 含税金额（单据币）
    public static final String Sharedetailentry_Sdexpeapprovecurramount = "sdexpeapprovecurramount";// 含税金额（本位币）
    /**
     * sdprice and sdcurprice mirror price and curprice from the expense entry.
     */
    public static final String Sharedetailentry_Sdprice = "sdprice";// 不含税金额（本位币）
    public static final String Sharedetailentry_Sdsharerate = "sdsharerate";// 分摊比例（币）
    public static final String Sharedetailentry_Sdremark = "sdremark";// 分摊备注
    /**
     * lkwaitentryid has no sd prefix; per its comment it holds the id of the linked bill row.
     */
    public static final String Sharedetailentry_Lkwaitentryid = "lkwaitentryid";// 关联单据行id
    public static final String Sharedetailentry_Sdstd_entrycostcenter = "sdstd_entrycostcenter";// 成本中心
    /**
     * sdentrywltype and sdentrywlunit have no expense-entry stem in this class; the expense
     * entry's unit key is assetunit.
     */
    public static final String Sharedetailentry_Sdentrywltype = "sdentrywltype";// 物料类型
    public static final String Sharedetailentry_Sdentrywlunit = "sdentrywlunit";// 计量单位
    public static final String Sharedetailentry_Sdentryproducttype = "sdentryproducttype";// 产品类型
    /**
     * sdquotetype mirrors quotetype, the row quote type key near the top.
     */
    public static final String Sharedetailentry_Sdquotetype = "sdquotetype";// 报价类型
    public static final String Sharedetailentry_Sdcurprice = "sdcurprice";// 不含税金额（报销币）
    /**
     * issharepush is the only key in this entry starting with is; per its comment it marks whether
     * the row is pushed.
     */
    public static final String Sharedetailentry_Issharepush = "issharepush";// 当前行是否推送
    public static final String Sharedetailentry_Sdapprovetax = "sdapprovetax";// 当前变更单行税率

    public static final String Projectower = "projectower";// 所有者信息
    public static final String Nextauditor = "nextauditor";// 下一审批人员信息
    /**
     * stdbilltype is a separate key from formid, which the header also labels as bill type.
     */
    public static final String Stdbilltype = "stdbilltype";// 单据类型,以处理申请单和付款单  标准字段
    
    
    // 合同当事方
    // 序号
    public static final String Contractpartyentry_Seq = "seq";
    //电话
    public static final String Contractpartyentry_Signtel = "signtel";
    // 税务注册文件
    public static final String Contractpartyentry_Taxcertificate = "taxcertificate";
    // 联系人
    public static final String Contractpartyentry_Fliaison = "fliaison";
    // 申请金额
    public static final String Applyamount = "applyamount";
    // 影像编号
    public static final String Imageno = "imageno";
    // 已报销金额
    public static final String Balanceamount = "balanceamount";
    // 已借款金额
    public static final String Loanedamount = "loanedamount";
    // 借款单可借款金额
    public static final String Billcanloanamount = "billcanloanamount";
    // 审批金额
    public static final String Approveamount = "approveamount";
    // 本位币已使用
    public static final String Usedamount = "usedamount";
    // 变更次数
    public static final String Changetimes = "changetimes";
    // 成本中心
    public static final String Std_costcenter = "std_costcenter";
    // 还款金额
    public static final String Withholdingamount = "withholdingamount";
    // 变更类型
    public static final String Changetype = "changetype";
    // 是否为导入数据    电子发票ML专票&市票  存量标识
    public static final String Isimport = "isimport";
    // 原币币种-本位币分录金额    业务变更单合同专票合同变更时用
    // 电子发票-已使用金额
    public static final String Oriusedamount = "oriusedamount";
    
    // 原币可报销金额   业务变更单电子发票变更时用
    public static final String Oricanloanamount = "oricanloanamount";
    
    //原币已报销金额  业务变更单电子发票变更时用
    public static final String Oriloanedamount = "oriloanedamount";
    // 当前变更单行对应的原发票金额(费用承担行)     电子发票用
    public static final String Invoiceamount = "invoiceamount";
    // 已开票剩余可变更金额   电子发票用
    public static final String Invoiceamountremain = "invoiceamountremain";
    
    // 登记说明：“费报单”（市票）、例：累积含税金额-本位币863730.74
    public static final String Acsumtaxamount = "acsumtaxamount";
    // 登记说明：“费报单”（市票）、例：8800、960、美元（费用币种）

    public static final String Acsumoriamount = "acsumoriamount";
    //费用类型分录
    public static final String Detailtype="detailtype";

    //合同变更台账中的变更金额
    public static final String Changeamount = "changeamount";
    
    //累计审批金额
    public static final String Acapproveamount = "acapproveamount";
    //累计未支付金额(原)
    public static final String Orinotpayamount = "orinotpayamount";
    //累计未支付金额
    public static final String Notpayamount = "notpayamount";
    //累计已支付金额(原)
    public static final String Oripayedamount = "oripayedamount";
    //累计已支付金额
    public static final String Payedamount = "payedamount";
    //累计变更余额
    public static final String Oribalanceamount = "oribalanceamount";
    // 变更类型
    public static final String APPLY = "biztype_applybill";// 申请单
    // 变更类型
    public static final String CHANGE = "biztype_changebill";// 变更单

    // 合同关联关系
    // 序号
    public static final String Contractrelation_Seq = "seq";
    // 源单ID
    public static final String Contractrelation_Sid = "sid";
    //单据编号
    public static final String Contractrelation_Basedataid1 = "basedataid1";

    /**
     * partbtype differs from partytype above, though both are commented as party type.
     */
    public static final String Partbtype = "partbtype";// 当事人类型

    /**
     * Contract name and code are contractname and contractcode, separate from the header billno.
     */
    public static final String Contractname = "contractname";// 合同名称

    public static final String Contractcode = "contractcode";// 合同编号

    /**
     * enddate and startdate are the contract period keys; the share rule has its own
     * sharerule_-prefixed dates.
     */
    public static final String Enddate = "enddate";// 合同结束日期

    public static final String Signdate = "signdate";// 合同签订日期

    /**
     * The value is startdate although the constant is named Stardate; lookups use the value.
     */
    public static final String Stardate = "startdate";// 合同开始日期

    public static final String Version = "version";// 版本号

    /**
     * projecttype is the contract category key, separate from contracttype near the top.
     */
    public static final String Projecttype = "projecttype";// 合同分类

    public static final String Changedate = "changedate";// 变更日期

    /**
     * FLIAISON maps to contactperson, not to fliaison, which is the contract-party row contact key
     * declared above.
     */
    public static final String FLIAISON = "contactperson";//联系人

    
    /**
     * entry_linkman is a third contact key, distinct from contactperson and fliaison.
     */
    public static final String ENTRY_LINKMAN = "entry_linkman";//联系人

    /**
     * PHONE uses signtel, the same value as Contractpartyentry_Signtel, so both constants address
     * one key.
     */
    public static final String PHONE = "signtel";//联系人电话



    

    

    // EntryEntityId_billhead_lk LinkEntryEntityInfo
    public static final String EntryEntityId_billhead_lk = "billhead_lk";
    /**
     * The header link entry billhead_lk uses the same _lk_ suffix pattern as the expense-entry
     * link sub-entry, with its own seq.
     */
    public static final String Billhead_lk_Seq = "seq";// 序号
    public static final String Billhead_lk_Billhead_lk_stableid = "billhead_lk_stableid";// 源表id
    public static final String Billhead_lk_Billhead_lk_sbillid = "billhead_lk_sbillid";// 源单id
    public static final String Billhead_lk_Billhead_lk_sid = "billhead_lk_sid";// 源单行id

    /** 变更前 */
    public static final String BAR_CHANGEA = "bar_changea";
    /** 变更后 */
    public static final String BAR_CHANGEB = "bar_changeb";
    /** 新增 */
    public static final String BAR_CHANGEC = "bar_changec";
    /** 作废 */
    public static final String BAR_CHANGED = "bar_changed";


    /**
     * Project write-off entry keys. The amounts come in ori-prefixed and plain pairs,
     * oriprojectwriteoffamount with projectwriteoffamount and oriprojectcanamount with
     * projectcanamount, alongside the entry's own currency, rate and quote type keys.
     */
    public static final String PROJECT_ENTRY_ENTITY = "projectentryentity";

    public static final String DRAW_PROJECT_BTN = "draw_project";

    public static final String WRITE_OFF_TYPE = "writeofftype";

    /**
     * projectcurrency, projectchangerate and projectquotetype parallel contractcurrency,
     * changerate and quotetype at the top, scoped to the project entry.
     */
    public static final String PROJECT_CURRENCY = "projectcurrency";

    public static final String ORI_PROJECT_WRITE_OFF_AMOUNT = "oriprojectwriteoffamount";

    public static final String PROJECT_WRITE_OFF_AMOUNT = "projectwriteoffamount";

    public static final String ORI_PROJECT_CAN_AMOUNT = "oriprojectcanamount";

    public static final String PROJECT_CAN_AMOUNT = "projectcanamount";

    public static final String PROJECT_CHANGE_RATE = "projectchangerate";

    public static final String PROJECT_QUOTE_TYPE = "projectquotetype";

    /**
     * Operation keys frozen and unfrozen, declared next to the field key beforefrozenstatu below.
     */
    public static final String OP_FROZEN = "frozen";
    public static final String UN_FROZEN = "unfrozen";

    public static final String BEFORE_FROZEN_STATU = "beforefrozenstatu";

    //是否是由申请单推送的报销单
    public static final String PUBLIC_REIMBURSE = "publicreimburse";

    //运营台账申请单推送预约单时推送参数
    public static final String PUSH_TOPREPAY = "pushtoprepay";
    //运营台账单据保存反写参数
    public static final String PUSH_TOSTOPBILL = "pushtocontractstop";
    //唯一一个对不上的id
    public static final String PROJECT_BILLNO = "projectbillno";
    //变更申请单推送变更档案新校验
    public static final String PUSH_CONTRACTCHANGE = "pushcontractchange";

}
