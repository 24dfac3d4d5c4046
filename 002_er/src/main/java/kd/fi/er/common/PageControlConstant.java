/*
 * Holds only public static final String constants, each giving one string key, mostly lower-case
 * and run together, such as "billno" or "tripentry"; the class has no methods and no mutable
 * state, so there is no call order to keep. Several constants share a value (TRIPTYPE and
 * TRIP_TYPE, for instance), and several names do not spell their values, so anyone matching
 * against data should compare by value rather than by constant name. Because every field is a
 * compile-time constant, code that reads one gets the literal copied in when it is compiled.
 */
package kd.fi.er.common;

/**
 * 单据页面控件编码
 *
 *
 */
public class PageControlConstant {

	/**
	 * Compile-time constants are inlined into callers, so editing a value here only takes effect
	 * in a calling class once that class is rebuilt; a stale build keeps the old key.
	 */
	public static final String ID = "id";
	public static final String NUMBER = "number";
	public static final String SEQ = "seq";
	public static final String LONGNUMBER = "longnumber";
	public static final String NAME = "name";
	public static final String BILL_NO = "billno";
	/**
	 * TRIPTYPE and TRIP_TYPE below both hold "triptype", so either name gives the same key, and
	 * changing one value alone would make the two names diverge.
	 */
	public static final String TRIPTYPE = "triptype";
	public static final String APPLIER = "applier";
	public static final String TEL = "tel";
	public static final String TRIP_TYPE = "triptype";
	public static final String DESCRIPTION = "description";
	public static final String OVER_DESC = "overdesc";
	public static final String APPLIER_POSITION = "applierpositionstr";
	/**
	 * DEPT resolves to "org", not to a word like its name; searching data for "dept" will not find
	 * this key.
	 */
	public static final String DEPT = "org";
	public static final String BILL_STATUS = "billstatus";
	public static final String NOINVOICE = "noinvoice";
	public static final String COMPANY = "company";
	public static final String COST_DEPT = "costdept";
	public static final String COST_COMPANY = "costcompany";
	public static final String IS_LOAN = "isloan";
	public static final String CHECKLOANAMOUNT = "checkloanamount";
	public static final String REPAYMENT_DATE = "repaymentdate";
	public static final String ENTRY_REPAY_DATE = "entryrepaydate";
	public static final String LOAN_AMOUNT = "loanamount";
	public static final String FORM_ID = "formid";
	public static final String BIZ_DATE = "bizdate";
	public static final String CURRENCY = "currency";
	public static final String CURRENCY_SETTING = "currencysetting";
	/**
	 * ORICURRENCY carries an "id" suffix in its value ("oricurrencyid") that its name lacks.
	 */
	public static final String ORICURRENCY = "oricurrencyid";
	public static final String EXRATE_TABLE = "exratetable";
	public static final String NOTPAYAMOUNT = "notpayamount";
	public static final String PAYAMOUNT = "payamount";
	public static final String SOURCEBILLID ="sourcebillid";
	public static final String REIMBURSETIME = "reimbursetime";
	public static final String MONTH_SETTLEAMOUNT = "monthsettleamount";
	public static final String ISCHANGE = "ischange";
	public static final String TRIP_ENTRY = "tripentry";
	/**
	 * ENTRY is "entryentity"; the keys "entryentity_my" and "entryentity1" further down are
	 * distinct strings, not variants that match this one.
	 */
	public static final String ENTRY = "entryentity";
	public static final String DAYCOUNT = "daycount";
	public static final String AVERAGE_AMOUNT = "averageamount";
	public static final String TAXRATE = "taxrate";
	public static final String TAXAMOUNT = "taxamount";
	// 差旅标准金额
	public static final String TRIPSTANDARDAMOUNT = "tripstandardamount";
	/**
	 * HIGHTRIPSTANDARDAMOUNT is a separate key from TRIPSTANDARDAMOUNT above, its value adding a
	 * leading "high".
	 */
	public static final String HIGHTRIPSTANDARDAMOUNT = "hightripstandardamount";
	/** 乘机人分录 */
	public static final String ISPASSENTRY = "ispassentry";
	public static final String CALDAYCOUNT = "caldaycount";
	public static final String NO_TAX_AMOUNT = "notaxamount";
	/**
	 * ORI_APPROVE_NO_TAX_AMOUNT maps to "price" and APPROVE_NO_TAX_AMOUNT two lines down maps to
	 * "curprice", so these two names do not predict their keys.
	 */
	public static final String ORI_APPROVE_NO_TAX_AMOUNT = "price";
	public static final String APPROVE_TAX = "approvetax";
	public static final String APPROVE_NO_TAX_AMOUNT = "curprice";
	public static final String VEHICLE = "vehicle";
	public static final String VEHICLES = "vehicles";
	public static final String ORIGIN = "origin";
	public static final String ISCURRENCY = "iscurrency";
	public static final String EXCHANGERATE = "exchangerate";
	public static final String ORI_AMOUNT = "oriamount";
	public static final String AMOUNT = "amount";
	public static final String BALANCEAMOUNT = "balanceamount";
	public static final String USEDAMOUNT = "usedamount";
	public static final String MODIFIER = "modifier";
	public static final String MODIFYTIME= "modifytime";
	public static final String PLANDAYS = "plandays";
	public static final String APPROVE_AMOUNT = "approveamount";
	public static final String ENCASH_AMOUNT = "encashamount";
	public static final String ENTRYCURRENCY = "entrycurrency";
	public static final String ORI_ENTRYAMOUNT = "orientryamount";
	public static final String ENTRYAMOUNT = "entryamount";
	public static final String STARTDATE = "startdate";
	public static final String ENDDATE = "enddate";
	public static final String TRIPTOPLACE = "triptoplace";
	/** 是否增值票 */
	public static final String ISVACTAX = "isvactax";
	/**
	 * The value keeps an upper-case M ("isMulticurrency"); String comparison is case-sensitive, so
	 * the all-lower-case spelling would be a different key.
	 */
	public static final String ISMULTICURRENCY = "isMulticurrency";
	public static final String TRAVELERS = "travelers";
	public static final String TRAVELER = "traveler";
	/** 行程分录状态 */
	public static final String TRIPENTRYSTATUS = "tripentrystatus";
	/** 原币事前申请金额 */
	public static final String ORI_ENTRY_APPAMOUNT = "orientryappamount";
	/** 事前申请金额 */
	public static final String ENTRY_APPAMOUNT = "entryappamount";
	public static final String COMMENT = "comment";
	public static final String SETTLEMENT_TYPE = "settlementtype";
	/** 默认支付标识 */
	public static final String ISDEFAULT = "isdefault";
	public static final String ORDER_FORMID = "orderformid";
	public static final String ORDERNUM = "ordernum";
	public static final String FROM = "from";
	public static final String TO = "to";
	public static final String TRIP_APPAMOUNT = "tripappamount";
	/**
	 * The value puts "app" before "ori" ("tripapporiamount"), the reverse of the name's order,
	 * while TRIP_APPAMOUNT just above is "tripappamount".
	 */
	public static final String TRIP_ORIAPPAMOUNT = "tripapporiamount";
	public static final String TRIPDAY = "tripday";
	/**
	 * The five R_ constants for start date, end date, vehicle, from and to take their unprefixed
	 * counterpart's value with a leading "r", e.g. "rstartdate" beside "startdate" and "rto"
	 * beside "to", so the pairs never collide; R_FIRSTTO and R_FIRSTENDDATE have no unprefixed
	 * counterpart.
	 */
	public static final String R_STARTDATE = "rstartdate";
	public static final String R_ENDDATE = "renddate";
	public static final String R_VEHICLE = "rvehicle";
	public static final String R_FROM = "rfrom";
	public static final String R_TO = "rto";
	/** 来回时，第一个行程的to选项 */
	public static final String R_FIRSTTO = "rfirstto";
	public static final String R_FIRSTENDDATE = "rfirstenddate";
	public static final String ROUNDTRIP = "roundtrip";
	public static final String TRIP_AMOUNT = "tripamount";
	public static final String TRIP_EXCHANGERATE = "tripexchangerate";
	public static final String TRIP_CONVERTMODE = "tripconvertmode";
	public static final String TRIP_EXCHANGERATEPREC = "tripexchangerateprec";
	public static final String TRIP_ORIAMOUNT = "triporiamount";
	public static final String TRIP_ENTRYAREA = "tripentryarea";
	public static final String TRIP_CURRENCY = "tripcurrency";
	public static final String HAPPEN_DATE = "happendate";
	/** 收款分录 */
	public static final String ACCOUNT_ENTRY = "accountentry";
	public static final String PAY_MODE = "paymode";
	public static final String PAYER = "payer";
	public static final String PAYERNAME = "payername";
	public static final String OUT_PAYER = "outpayer";
	public static final String PAYER_ACCOUNT_NAME = "payeraccountname";
	public static final String IS_EMPLOYEE = "isemployee";
	public static final String PAYER_ACCOUNT = "payeraccount";
	/**
	 * PAYER_ACCOUNT01 and PAYER_ACCOUNT02 are separate keys from PAYER_ACCOUNT, differing only by
	 * the numeric suffix in the value.
	 */
	public static final String PAYER_ACCOUNT01 = "payeraccount01";
	public static final String PAYER_ACCOUNT02 = "payeraccount02";
	public static final String ACCOUNT_CURRENCY = "accountcurrency";
	/**
	 * Amounts here come in pairs where one value adds a leading "ori" to the other, e.g.
	 * "orireceiveamount" and "receiveamount", "oriaccbalamount" and "accbalamount",
	 * "oriaccloanamount" and "accloanamount".
	 */
	public static final String ORI_RECEIVE_AMOUNT = "orireceiveamount";
	public static final String RECEIVE_AMOUNT = "receiveamount";
	public static final String ACC_EXCHANGERATE = "accexchangerate";
	/** 是否默认账号 */
	public static final String ACC_ISDEFAULT = "isdefault";
	public static final String ACC_PAYERBANK = "payerbank";
	/**
	 * These two bank display keys drop the acc/payer parts of their names: the values are just
	 * "banklogo" and "backgroundimg".
	 */
	public static final String ACC_PAYERBANKLOGO = "banklogo";
	public static final String ACC_PAYERBANKBACKGROUND = "backgroundimg";
	public static final String ACC_SOURCEENTRYID = "accsourceentryid";
	public static final String ORI_ACC_BALANCEAMOUNT = "oriaccbalamount";
	public static final String ACC_BALANCEAMOUNT = "accbalamount";
	public static final String ORI_ACC_LOANAMOUNT = "oriaccloanamount";
	public static final String ACC_LOANAMOUNT = "accloanamount";
	public static final String LAST_ACC_LOANAMOUNT = "lastaccloanamount";
	public static final String ACC_REIMAMOUNT = "accreimamount";
	/**
	 * ACC_SRC_LOANBALAMOUNT is "srcloanbalamount", without the "acc" its name carries.
	 */
	public static final String ACC_SRC_LOANBALAMOUNT = "srcloanbalamount";
	public static final String ORI_ACCAPPAMOUNT = "oriaccappamount";
	public static final String ACCAPPAMOUNT = "accappamount";
	public static final String ACCOUNTTYPE = "accounttype";
	public static final String STATUS = "status";
	public static final String CREATOR = "creator";
	public static final String CREATE_ORG = "createorg";
	public static final String PAYER_DEPT_ID = "payerdeptid";
	public static final String PAYER_COMP_ID = "payercompid";
	public static final String CREATE_TIME = "createtime";
	public static final String CONTROL_METHOD = "controlmethod";
	public static final String ISCONTROL = "iscontrol";
	public static final String NORMALSORT = "normalsort";
	public static final String BILLTYPE_ENTRY = "billtypeentry";
	public static final String BILLTYPE = "billtype";
	public static final String EXPENSEITEM = "expenseitem";
	public static final String TRIPEXPENSEITEM = "tripexpenseitem";
	public static final String OK_BTN = "okbtn";
	/**
	 * Only a few values in this class contain an underscore ("bar_save", "entryentity_my",
	 * "invoiceno_entry"); the other keys are written run together.
	 */
	public static final String BAR_SAVE = "bar_save";
	public static final String ADDRESS = "address";
	public static final String ACCOUNT = "account";
	public static final String TAXPAYERID = "taxpayerid";
	public static final String OPENBANK = "openbank";
	public static final String STAFF = "staff";
	public static final String COMPANYNAME = "companyname";
	public static final String PIC = "pic";
	public static final String EXPENSEITEMICON = "expenseitemicon";
	public static final String ISRELATEDVEHICLE = "isrelatedvehicle";
	public static final String ATTRIBUTE = "attribute";
	public static final String PRIORITY = "priority";
	public static final String BASEENTRY = "baseentry";
	public static final String APPLY_ORG = "applyorg";
	/** 单据列表 */
	public static final String BILL_LIST = "billlistap";
	public static final String ENTRYENTITY_MY = "entryentity_my";
	public static final String ENTRYENTITY1 = "entryentity1";
	public static final String ENABLE = "enable";
	/** 信用平台相关字段 */
	// 年积分
	public static final String YEARSCORE = "yearscore";
	// 我的排名
	public static final String RANK = "rank";
	// 累计获赞数
	public static final String PRAISECOUNT = "praisecount";
	// 相关订单分录
	public static final String ORDERENTRY = "orderentry";
	// 是否已调差
	public static final String IS_RECONCILIATION = "isreconciliation";
	/** 是否为月结单据 */
	public static final String IS_EXISTMONTHLY = "isexistmonthly";
	/** 供应商 */
	public static final String PROVIDER = "provider";
	/** 借款冲销分录 */
	public static final String LOAN_CLEARENTRY = "clearloanentry";
	public static final String HEADLOANCURRENCY = "headloancurrency";
	/**
	 * The snap-prefixed clear amounts are separate keys from LOAN_CLEARORIAMOUNT and
	 * LOAN_CLEARAMOUNT below; their values differ by the leading "snap".
	 */
	public static final String SNAP_LOAN_CLEARORIAMOUNT = "snaploanclearoriamount";
	public static final String SNAP_LOAN_CLEARAMOUNT = "snaploanclearamount";
	public static final String LOAN_BIZDATE = "loanbizdate";
	public static final String LOAN_BILLNO = "loanbillno";
	public static final String LOAN_DESCRIPTION = "loandescription";
	public static final String LOAN_CURRENCY = "loancurrency";
	public static final String LOAN_EXCHANGERATE = "loanexchangerate";
	// 原币借款余额
	public static final String LOAN_ORI_BALANCE_AMOUNT = "loanoribalanceamount";
	// 本币借款余额
	public static final String LOAN_ACC_BALANCE_AMOUNT = "loanaccbalanceamount";
	// 原币冲销金额
	public static final String LOAN_CLEARORIAMOUNT = "loanclearoriamount";
	// 本币冲销金额
	public static final String LOAN_CLEARAMOUNT = "loanclearamount";
	// 行ID
	public static final String LOAN_ENTRYID = "reqaccountentryid";
	public static final String LOAN_CHECKTYPE = "loanchecktype";
	// 出发城市
	public static final String FROMCITY = "fromcity";
	public static final String TOCITY = "tocity";
	public static final String CHECKINDATE = "checkindate";
	public static final String CHECKOUTDATE = "checkoutdate";
	public static final String IMAGE_NO = "imageno";
	public static final String EXPCOMMITCOMNUM = "expcommitcomnum";
	public static final String EXPCOMMITDEPNUM = "expcommitdepnum";
	public static final String ISAPPROVE = "isapprove";
	public static final String ISREIMBURSE = "isreimburse";
	/**
	 * The only constant named in lower case; its value is "expenseentryentity", not
	 * "expenseentry".
	 */
	public static final String expenseentry = "expenseentryentity";
	public static final String ISBALANCE = "isbalance";
	public static final String INVOICESTATUS = "invoicestatus";
	public static final String ORDERISAPPROVE = "orderisapprove";
	public static final String OFFSET = "offset";
	/** 电子发票税分类编码 */
	public static final String TAX_CLASSCODE = "taxclasscode";
	/** 电子发票url */
	public static final String INVOICE_LINK = "invoicelink";
	/** 电子发票税分类简称 */
	public static final String TAX_CLASSCODE_SIMPLENAME = "taxclasscodesimplename";

	// 电子发票侧边明细
	public static final String INVOICE_CODE_ENTRY = "invoicelink";
	/**
	 * INVOICE_NO_ENTRY ("invoiceno_entry") and INVOICE_NO ("invoiceno") are distinct keys; the
	 * underscore is part of the value.
	 */
	public static final String INVOICE_NO_ENTRY = "invoiceno_entry";
	public static final String INVOICE_NO = "invoiceno";

	public static final String ISTOPUBLIC = "istopublic";
	public static final String ISPERSONPAY = "ispersonpay";
	public static final String CREDITLEVEL = "creditlevel";
	// 企业币种
	public static final String BASECURRENCYID = "baseCurrencyID";
	// 汇率表id
	public static final String EXCHANGERATETABLEID = "exchangeRateTableID";

	/**
	 * ISNEWRULE, like ISTOPUBLIC and ISPERSONPAY above, is a key whose value is exactly its name
	 * in lower case.
	 */
	public static final String ISNEWRULE = "isnewrule";

	public static final String EXPENSESEATGRADE="expenseseatgrade";
	public static final String TRIPPARTNERACCSTDTYPE = "trippartneraccstdtype";

}
