/*
 * Collects field keys shared by many expense bills, two numeric precisions, and form keys for
 * desktop and mobile bill pages. The shared keys cover id, number, billno, applier, cost company
 * and dept, currency and audit-trail fields. DEPT maps to org, the key ErContractBillConstant.Org
 * also uses for the applier department, while COST_DEPT is costdept. PRECISION is marked
 * deprecated, and TAX_RATE gives a precision of 4 for tax rates.
 */
package kd.fi.er.common.constant;

public class BasePageConstant {

	// 主键
	public static final String ID = "id";
	// 编码
	public static final String NUMBER = "number";
	//序号
	public static final String SEQ = "seq";

	// 长编码
	public static final String LONGNUMBER = "longnumber";

	// 名称
	public static final String NAME = "name";

	// 单据编号
	public static final String BILL_NO = "billno";
	
	// 申请人
	public static final String APPLIER = "applier";

	// 电话
	public static final String TEL = "tel";
	
	// 备注
	//说明
	public static final String DESCRIPTION = "description";

	// 申请人职位
	public static final String APPLIER_POSITION = "applierposition";

	// 申请人职位文本
	public static final String APPLIER_POSITION_TEXT = "applierpositionstr";

	// 申请人部门
	public static final String DEPT = "org";

	// 单据状态
	public static final String BILL_STATUS = "billstatus";
	//公司
	public static final String COMPANY = "company";
	//部门
	public static final String COST_DEPT = "costdept";
	//承担公司
	public static final String COST_COMPANY = "costcompany";
	// 分录承担部门
	public static final String ENTRY_COST_DEPT = "entrycostdept";
	//分录承担公司
	public static final String ENTRY_COST_COMPANY = "entrycostcompany";
	// 表单标识
	public static final String FORM_ID = "formid";
	//日期
	public static final String BIZ_DATE = "bizdate";
	//币别
	public static final String CURRENCY = "currency";
	//币别设置
	public static final String CURRENCY_SETTING = "currencysetting";
	//原币币别
	public static final String ORICURRENCY = "oricurrencyid";
	//汇率表
	public static final String EXRATE_TABLE = "exratetable";

	/**
	 * Key under which the id of the source bill is stored.
	 */
	public static final String SOURCEBILLID = "sourcebillid";

	//是否启用币别
	public static final String ISCURRENCY = "iscurrency";
	//创建人
	public static final String CREATOR = "creator";
	//创建日期
	public static final String CREATE_TIME = "createtime";
	//修改人
	public static final String MODIFIER = "modifier";
	//修改日期
	public static final String MODIFY_TIME = "modifytime";
	//标识新增
	public static final String TBLNEW = "tblnew";

	//统一查询精度
	@Deprecated
	public static final int PRECISION = 2;

	//查询税率精度
	public static final int TAX_RATE = 4;

	//移动端表单Key
	public static final String MBLOCK_LOAN = "mblock_loan";
	/**
	 * Like mblock_loan above, this is a mobile form key, and its value is mblock_repay, shorter
	 * than the constant name, so searches by value must use that spelling.
	 */
	public static final String MBLOCK_REPAYMENT = "mblock_repay";
	public static final String MBLOCK_REIMBURSE = "mblock_reimburse";
	public static final String MCOST_REQUEST = "mcostrequest";
	public static final String AMT_QUERY = "amt_query";
	public static final String MSCAN_INVOICE = "mscaninvoice";
	public static final String MSCAN_QUICK_REIM = "mscanquickreim";

	/** 扫表单据 **/
	public static final String MSCAN_INVOICE_COSMIC = "mscaninvoice_cosmic";

	//移动端+号按钮
	public static final String FLOATBUTTONAP_NEW = "floatbuttonap_new";

	//新增录单据选择页面
	public static final String ER_ADDNEW_DIALOG_DAILY = "er_addnew_dialog_daily";

	//报销单
	public static final String ER_DAILY_REIMBURSE_BILL = "er_dailyreimbursebill";
	/**
	 * Second key in the reimburse bill group, er_reimbursebill_moblist, separate from the bill's
	 * own form key er_dailyreimbursebill.
	 */
	public static final String ER_REIMBURSEBILL_MOBLIST = "er_reimbursebill_moblist";

	//借款单
	public static final String ER_DAILY_LOAN_BILL = "er_dailyloanbill";
	/**
	 * Second key in the loan bill group, er_dlbill_mobtemplate, separate from er_dailyloanbill.
	 */
	public static final String ER_DLBILL_MOBTEMPLATE = "er_dlbill_mobtemplate";

	//日常申请单
	public static final String ER_DAILYAPPLYBILL = "er_dailyapplybill";
	/**
	 * Second key in the apply bill group; er_dailyapplybill above equals
	 * ApplyBillPageConstant.PAGE_ID.
	 */
	public static final String ER_DAPPLYBILL_MOBTEMPLATE = "er_dapplybill_mobtemplate";

	/**
	 * Repayment bill form key er_repaymentbill, separate from the mobile repayment key
	 * mblock_repay.
	 */
	public static final String ER_REPAYMENT = "er_repaymentbill";

}
