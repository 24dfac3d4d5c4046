/*
 * Gathers string keys as compile-time constants so that callers share one spelling of each
 * identifier. Most keys carry the "er_" prefix, a few use "bos_", "bd_", "pay_", "cas_", "pmct_"
 * or "pmbs_", and a handful at the end are short dialog keys and text separators. Every field is a
 * static final String set from a literal, so Java inlines its value into each class that reads it,
 * and a changed value only reaches those callers once they are recompiled too. Some values appear
 * under two names and several names do not spell their value, so search by value when tracing a
 * key.
 */
package kd.fi.er.common;

/**
 * Holds only public static final String fields, grouped loosely by topic and not sorted, so check
 * the whole class for an existing value before adding a key.
 */
public class FormConstants {

	public static final String TRIP_REIMBURSE = "er_tripreimbursebill";
	/**
	 * The _SSC keys are separate strings from their base bills: TRIP_REIMBURSE holds
	 * "er_tripreimbursebill" and this one adds "_ssc", so a check against the base key alone does
	 * not match the SSC form.
	 */
	public static final String TRIP_REIMBURSE_SSC = "er_tripreimbursebill_ssc";// 差旅共享报销云单据
	public static final String CHOOSE_EXPENSEITEM = "er_chooseexpenseitem";
	public static final String LOAN = "er_loanbill";
	public static final String REQ = "er_reqbill";
	public static final String REIMBURSE = "er_reimbursebill";
	public static final String TRIP_REQ = "er_tripreqbill";
	/**
	 * DAILY_LOAN and DAILY_REIMBURSE sit beside LOAN and REIMBURSE but hold different values, e.g.
	 * "er_dailyloanbill" against "er_loanbill", so code that matches one key does not match the
	 * other.
	 */
	public static final String DAILY_LOAN="er_dailyloanbill";
	/**
	 * Holds the same value as ER_DAILYREIMBURSEBILL further down, and String.equals treats the two
	 * as one key; if one is changed the other must follow, or comparisons between them stop
	 * matching.
	 */
	public static final String DAILY_REIMBURSE="er_dailyreimbursebill";
	public static final String DAILY_REIMBURSE_SSC="er_dailyreimbursebil_ssc";// 日常共享报销云单据
	/**
	 * Shares its value with ER_PUBLICREIMBURSEBILL, and the next constant shares its value with
	 * ER_PUBLICREIMBURSE_SSC, so either name in each pair matches the same key.
	 */
	public static final String PUBLIC_REIMBURSE="er_publicreimbursebill";
	public static final String PUBLIC_REIMBURSE_SSC="er_publicreimburse_ssc";// 费用共享报销云单据
	/**
	 * Name and value diverge here: the key is "er_tripitem_edit_mb", so a text search for the
	 * constant's name will not find places that use the literal directly.
	 */
	public static final String TRIP_REIMBURSE_GRID_MOB_EDIT = "er_tripitem_edit_mb";

	public static final String TRIP_REQ_ADD = "er_tripreqadd";
	public static final String REPAYMENT = "er_repaymentbill";
	public static final String CHANGE_APPLIER = "er_changeapplier";
	public static final String TRIP_ENTRY_EDIT = "er_tripentryedit";
	public static final String EXPENSEITEM = "er_expenseitemedit";
	public static final String TRIPEXPENSEITEM = "er_tripexpenseitem";

	//专项申请单据独立移动端页面
	public static final String EXPENSEITEM_BILL_EDIT = "er_expenseitembill_edit";
	public static final String EXPENSEITEM_DEPT_EDIT = "er_expenseitemdept_edit";

	public static final String PAYEE = "er_payeer";
	public static final String TRIP_TYPE = "er_triptype";
	public static final String TRIP_AREA = "er_triparea";
	public static final String REIBURSE_STANDARD="er_reimbursestdedit";
	public static final String MAKINGOUT_INVOICE="er_makingoutinvoice";
	public static final String CITY_PICTURE="er_citypicture";
	/**
	 * This key ends in "_mb" while TRIPREQ_SUCC_MOB below ends in "_mob". Mobile suffixes vary, so
	 * never build these keys from a base name plus a fixed suffix.
	 */
	public static final String TRIPREIMBURSE_SUCCESS="er_tripreimsuccess_mb";

	public static final String TRIP_STANDARD_SCHEME = "er_tripstandardscheme";
	public static final String TRIP_STANDARD = "er_tripstandard";
	public static final String ER_SEATGRADESTD = "er_seatgradestd";

	public static final String TRIPREQ_SECTION_MOB="er_tripreqsection_mb";
	public static final String TRIPREQ_SUCC_MOB="er_triprequestsucc_mob";
	public static final String TRIPREIM_APPLIER_MOB="er_tripreimappilerinfo";

	public static final String LOAN_REPAYMENT_RPT = "er_loanrepaymentrpt";
	public static final String REIMBURSE_REPAYMENT_RPT = "er_reimpaymentrpt";

	public static final String ER_VIEW = "er_view";
	public static final String WEATHER_TYPE="er_weathertype";
	/** 外部系统 */
	public static final String EXTERNAL_SYSTEM = "er_externalsystem";

	public static final String ER_BUSINESSTRIP = "er_businesstrip";

	/** 每日牌价设置*/
	@Deprecated
	public static final String CURRENCY_SETTING = "er_currencysetting";

	/**借款单付款核对单据*/
	public static final String CHECKINGPAYBILL = "er_checkingpaybill";


	/** 旧版本中的历史汇率 */
	@Deprecated
	public static final String CURRENCY_INFO = "er_currencyinfo";

	/**用户*/
	public static final String USER = "bos_user";
	/* 业务组织视图数据模型*/
	public static final String ORG_VIEW = "bos_orgviewdata";
	/* 行政区划*/
	public static final String ADMIN_DIVISION = "bd_admindivision";
	/* 币别*/
	public static final String CURRENCY = "bd_currency";
	/* 组织架构管理*/
	public static final String ORG = "bos_org";
	/* 业务参数-结算方式*/
	public static final String SETTLEMENT_TYPE = "bd_settlementtype";
	/* 付款单*/
	public static final String PAYMENT = "pay_payment";

	public static final String ER_TRIPREIMEXPENSEITEM_M="er_tripreimexpenseitem_m";
	public static final String ER_TRIPREIMCONSUMER_MB = "er_tripreimconsumer_mb";
	public static final String ER_MYVIEWPAGE_M = "er_myviewpage_m";
	/**
	 * Named with _MOB but holds "er_integralboard_m", so the suffix on a constant's name does not
	 * tell you the suffix on its value.
	 */
	public static final String ER_INTEGRALBOARD_MOB = "er_integralboard_m";
	public static final String ER_INTEGRALRECORD = "er_integralrecord";
	public static final String ER_PRAISERECORD = "er_praiserecord";
	/* 基础信息配置表*/
	public static final String ER_BIZ_INFO = "er_biz_info";
	/**
	 * Equals ER_BIZ_INFO's value with "_plugin" appended, but it is written out as its own
	 * literal, so editing ER_BIZ_INFO leaves this key unchanged.
	 */
	public static final String ER_BIZ_PLUGIN_INFO = "er_biz_info_plugin";
	/**
	 * 差旅同步数据映射规则
	 */
	public static final String ER_TRIPSYNC_DATAMAPPING ="er_tripsync_datamapping";

	/**全部订单*/
	public static final String ER_ALLORDERBILL="er_allorderbill";
	/**出行核对单(汇总)*/
	public static final String ER_ALLCHECKINGBILL="er_allcheckingbill";
	/**机票订单*/
	public static final String ER_PLANEBILL = "er_planebill";
	/**酒店订单*/
	public static final String ER_HOTELBILL = "er_hotelbill";
	/**用车订单*/
	public static final String ER_VEHICLEBILL = "er_vehiclebill";
	/**火车订单*/
	public static final String ER_TRAINBILL = "er_trainbill";
	/**出行未核对*/
	public static final String ER_UNCHECKINGRECORD ="er_uncheckingrecord";
	/**酒店核对单*/
	public static final String ER_HOTELCHECKINGBILL ="er_hotelcheckingbill";
	/**机票核对单*/
	public static final String ER_PLANECHECKINGBILL ="er_planecheckingbill";
	/**用车核对单*/
	public static final String ER_VEHICLECHECKINGBILL ="er_vehiclecheckingbill";
	/**火车核对单*/
	public static final String ER_TRAINCHECKINGBILL ="er_traincheckingbill";
	/**核对单*/
	public static final String ER_CHECKINGBILL ="er_checkingbill";



	/**历史核对单*/
	public static final String ER_GETCHECKINGBILL ="er_getcheckingbill";
	/** 发票订单 */
	public static final String ER_INVOICEORDERBILL = "er_invoiceorderbill";

	/** 核对设置 */
	public static final String ER_CHECKINGSETTING = "er_checkingsetting";

	public static final String ER_TRIPTIPLIST = "er_triptiplist";
	public static final String ER_TRIPTIPSPAGE = "er_triptipspage";

	public static final String ER_VIEWORDER = "er_vieworder";

	/**特殊场景：未确定核对单*/
	public static final String ER_UNCONFIRMBILLINFO = "er_unconfirmbillinfo";

	public static final String ER_TRIPSETTINGDATA = "er_tripsettingdata";

	public static final String ER_ENTRUSTREIMBURSE = "er_entrustreimburse";
	/**城市天气设置*/
	public static final String ER_TRIPWEATHERCITY = "er_tripweathercity";
	/**
	 * Distinct from ER_TRIPWEATHERCITY above, whose value adds "city"; the two keys are not
	 * interchangeable.
	 */
	public static final String ER_TRIPWEATHER = "er_tripweather";

	/**个人年度报告*/
	public static final String ER_PERSONALYEARENDREPORT = "er_personalyearendreport";

	/**审批信息*/
	public static final String ER_BILLAPPROVEINFO = "er_trip_approve_pc";
	/**行程核对时间线*/
	public static final String ER_TIMELINE = "er_timeline";
	/**行程单*/
	public static final String ER_TRIP = "er_trip";
	/**行程单报告*/
	public static final String ER_TRIP_REPORT = "er_trip_report";

	/**预订白名单配置*/
	public static final String ER_BOOKWHITELIST = "er_bookwhitelist";

	public static final String ER_BUSINESSWHITELIST = "er_businesswhitelist";

	/** 员工借款还款处理单*/
	public static final String ER_EMPLOYEE_LOAN_REPAY_FI = "er_employee_loan_repay_fi";

	/** 报销单详情（移动端）*/
	public static final String ER_REIMBURSEDETAIL_MOB = "er_reimbursedetail_mb";

	/**
	 * Holds "er_stdconfig", the same string as ER_STDCONFIG, even though its name does not say so;
	 * either constant matches that key.
	 */
	public static final String ER_CONFIG = "er_stdconfig";
	/** 移动端异常提示*/
	public static final String ER_EXCEPTIONINFO = "er_exceptioninfo";
	/**选择预定类型*/
	public static final String ER_BOOKCHOOSE = "er_bookchoose";
	/** 行程类型选择*/
	public static final String ER_TRIPSECTION = "er_tripsection";
	/** 日常费用报销单*/
	public static final String ER_DAILYREIMBURSEBILL = "er_dailyreimbursebill";
	/**报销额度申请单*/
	public static final String ER_REIMBURSEAMOUNT = "er_reimburseamount";
	/** 移动端个人额度查询*/
	public static final String ER_EMPLOYEE_AMT_QUERY_MOB = "er_employee_amt_query_mb";
	/** 个人额度查询*/
	public static final String ER_EMPLOYEE_AMOUNT_QUERY = "er_employee_amount_query";
	/** 个人专项查询*/
	public static final String ER_EMPLOYEE_DEPT_QUERY = "er_employee_dept_query";
	/** 部门自定义配置*/
	public static final String ER_DEPT_REIMCTL = "er_dept_reimctl";

	/** 日常费用选择*/
	public static final String ER_REIMBURSE_EXPENSE_MOB = "er_reimburse_expense_mb";
	/**
	 * Same string as PUBLIC_REIMBURSE near the top; ER_PUBLICREIMBURSE_SSC below likewise equals
	 * PUBLIC_REIMBURSE_SSC.
	 */
	public static final String ER_PUBLICREIMBURSEBILL = "er_publicreimbursebill";
	/** 费用共享云*/
	public static final String ER_PUBLICREIMBURSE_SSC = "er_publicreimburse_ssc";
	/** 移动端选择代报人&申请人*/
	public static final String ER_PUBLIC_ACCTSELECT_MOB = "er_public_acctselect_mb";
	/** 移动端选择报销人*/
	public static final String ER_PUBLIC_PAYERSELECT_MOB = "er_public_payerselect_mb";
	/** 移动端费用申请费用种类选择*/
	public static final String ER_PUB_REIM_EXPENSE_MOB = "er_pub_reim_expense_mb";
	/** 数据集获取向导*/
	public static final String ER_HELLO_DB = "hello_db";
	/** KSQL执行平台*/
	public static final String ER_KSQL_NAVICAT = "er_private_ksql_navicat";
	/** 取发票报销信息*/
	public static final String ER_INVOICEINFO_QUERY = "er_invoiceinfo_query";
	/** 企业账户设置*/
	public static final String ER_CORP_ACCOUNTSETTING = "er_corpaccountsetting";
	/** 员工二级账户*/
	public static final String ER_CORP_USERSUBACCOUNT = "er_corpusersubaccount";
	/** 城市列表*/
	public static final String ER_CITY = "er_city";
	/** 用车规定*/
	public static final String ER_TRIP_CARREGULATION = "er_trip_carregulation";

	/** 付款处理单*/
	public static final String CAS_PAYBILL = "cas_paybill";

	/** 代付处理单*/
	public static final String CAS_AGENTPAYBILL = "cas_agentpaybill";
	/** 员工借款报销申请人选择（移动端）*/
	public static final String ER_APPLIER_SELECT_MB = "er_applier_select_mb";
	/** 报销标准*/
	public static final String ER_STDCONFIG = "er_stdconfig";
	/** 差旅同步推送选择*/
	public static final String ER_TRIPSYNC_PUSHSEL = "er_tripsync_pushsel";
	/** 差旅同步抓取选择*/
	public static final String ER_TRIPSYNC_PULLSEL = "er_tripsync_pullsel";
	/** 项目申请单*/
	public static final String ER_APPLYPROJECTBILL = "er_applyprojectbill";
	/** 外部合同*/
	public static final String PMCT_OUTCONTRACT = "pmct_outcontract";
	/** 项目变更单*/
	public static final String ER_CHANGEPROJECTBILL = "er_changeprojectbill";
	public static final String ER_PREPAYBILL = "er_prepaybill";
	public static final String ER_WITHHOLDINGBILL = "er_withholdingbill";
	public static final String ER_TRIP_RECORDBILL = "er_trip_recordbill";
	public static final String ER_EXPENSE_RECORDBILL = "er_expense_recordbill";
	public static final String ER_APPLYPAYBILL = "er_applypaybill";
	/** 报销额度调整单*/
	public static final String ER_REIMCTLAPPLYBILL = "er_reimctlapplybill";
	public static final String ER_EXPENSESHAREBILL = "er_expensesharebill";
	public static final String ER_DAILYVEHICLEBILL = "er_dailyvehiclebill";
	/** 成本估算单*/
	public static final String ER_COSTESTIMATEBILL = "er_costestimatebill";
	/** 成本估算变更单*/
	public static final String ER_COSTESTIMATECHGBILL = "er_costestimatechgbill";
	/** 项目合同付款单*/
	public static final String PMBS_CONTRACTPAYITEM = "pmbs_contractpayitem";
	/** 费用报销单(资产)*/
	public static final String ER_PUBLICREIMASSETBILL = "er_publicreimassetbill";
	public static final String ER_CONTRACTBILL = "er_contractbill";
	/** 转固预估单*/
	public static final String ER_COSTESTIMATEASSETBILL = "er_costestimateassetbill";
	/** 快速报销*/
	public static final String ER_QUICKREIMMOB = "er_quickreimmob";
	/** 快速报销配置表*/
	public static final String ER_QUICKREIMBURSECONFIG = "er_quickreimburseconfig";
	/**
	 * Carries the "er_" prefix, unlike UNAUDIT_MSG just below, which holds the bare "unauditmsg";
	 * the two are different keys.
	 */
	public static final String ER_UNAUDITMSG = "er_unauditmsg";


	public static final String UNAUDIT_MSG = "unauditmsg";
	/**
	 * The key is upper-case "OP" while the neighbouring keys are lower-case; String comparison is
	 * case-sensitive, so "op" would not match.
	 */
	public static final String OP_KEY = "OP";
	public static final String MSG = "msg";
	/**
	 * BTN_OK and BTN_CANCEL hold "btnok" and "btncancel", fixed lower-case strings that must equal
	 * the keys they are compared with character for character.
	 */
	public static final String BTN_OK = "btnok";
	public static final String BTN_CANCEL = "btncancel";

	/**
	 * A carriage return followed by a line feed on every platform, unlike System.lineSeparator(),
	 * so text joined with it always takes two characters per break.
	 */
	public static final String ENTER = "\r\n";
	public static final String SPACE = " ";

    public static final String ER_CHECKING_EXP_LIST = "er_checking_exp_list";

    public static final String ER_TRIP_VEHICLE_SETTING = "er_trip_vehicle_setting";


	/**
	 * Private and empty, and no other constructor is declared, so code outside this class cannot
	 * create an instance.
	 */
	private FormConstants(){
	}
}
