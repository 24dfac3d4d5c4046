/*
 * Collects the string keys for several entries: the expense-detail entry, its share-detail entry,
 * the trip-item entry (plain "entryentity"), the workflow source-bill links and the withholding
 * entry. Amounts come in pairs of an original-currency key and a base-currency key, such as
 * orientryamount with currexpenseamount, or exporiusedamount with expusedamount. Most share-detail
 * keys repeat an expense-entry key with an "sd" prefix, and the two sets are written out side by
 * side by hand rather than derived. Every member is a public static final String, and the class
 * has no logic. Some withholding keys are generic, such as "seq".
 */
package kd.fi.er.common.constant;

import kd.bos.script.annotations.KSObject;

@KSObject
public class ExpenseEntryConstant {

    /**
     * 费用明细信息
     */
    public static final String EXPE_ENTRY_ENTITY = "expenseentryentity";

    /**
     * 费用类型
     */
    public static final String EXPE_ITEM = "expenseitem";

    /**
     * 费用发生日期
     */
    public static final String EXPE_HAPPEN_DATE = "happendate";

    /**
     * 单据币种
     */
    public static final String EXPE_ENTRY_CURRENCY = "entrycurrency";

    /**
     * 报价类型
     */
    public static final String EXPE_ENTRY_QUOTETYPE = "expquotetype";

    /**
     * 汇率
     */
    public static final String EXPE_EXCHANGE_RATE = "exchangerate";

    /**
     * 原币金额
     */
    public static final String EXPE_ORI_AMOUNT = "orientryamount";

    /**
     * 已批准税额
     */
    public static final String EXPE_APPROVE_TAX = "approvetax";

    /**
     * 税率
     */
    public static final String EXPE_TAX_RATE = "taxrate";

    /**
     * 含税总金额
     */
    public static final String EXPE_TAX_AMOUNT = "taxamount";

    /**
     * 不含税总金额
     */
    public static final String EXPE_AMOUNT = "expenseamount";

    /**
     * 本位币金额
     */
    public static final String EXPE_CURR_AMOUNT = "currexpenseamount";

    /**
     * 申请金额
     */
    public static final String EXPE_APPROVE_AMOUNT = "expeapproveamount";

    /**
     * 本位币申请金额
     */
    public static final String EXPE_APPROVE_CURR_AMOUNT = "expeapprovecurramount";

    /**
     * 原币余额
     */
    public static final String ORGI_EXPE_BALANCE_AMOUNT = "orgiexpebalanceamount";

    /**
     * 本位币余额
     */
    public static final String EXPE_BALANCE_AMOUNT = "expebalanceamount";

    /**
     * 原币冲借款金额
     */
    public static final String EXPE_ORI_USED_AMOUNT = "exporiusedamount";

    /**
     * 本位币冲借款金额
     */
    public static final String EXPE_USED_AMOUNT = "expusedamount";

    /**
     * 原币冲还款金额
     */
    public static final String EXPE_ORI_REPAY_AMOUNT = "expeorirepayamount";

    /**
     * 本位币冲还款金额
     */
    public static final String EXPE_REPAY_AMOUNT = "experepayamount";

    /**
     * 原币核销金额
     */
    public static final String EXPE_ORI_HAS_REIMAMOUNT = "expeorihasreimamount";

    /**
     * 本位币核销金额
     */
    public static final String EXPE_HAS_REIMAMOUNT = "expehasreimamount";

    /**
     * 费用归属公司
     */
    public static final String EXPE_ENTRY_COSTCOMPANY = "entrycostcompany";

    /**
     * 费用承担部门
     */
    public static final String EXPE_ENTRY_COSTDEPT = "entrycostdept";

    /**
     * 凭证编码
     */
    public static final String EXPE_INVOICE_NO = "invoiceno_entry";

    /**
     * 发票连接
     */
    public static final String EXPE_INVOICE_CODE = "invoicelink";

    /**
     * 特殊票种标签
     */
    public static final String EXPE_SPECIAL_INVOICE = "is_special_invoice";

    /**
     *代理金额
     */
    public static final String PROXYAMT = "proxyamt";

    /**
     *本位币代理金额
     */
    public static final String CURPROXYAMT = "curproxyamt";

    /**
     *出纳收款人
     */
    public static final String REIMBURSER = "reimburser";

    /**
     * 调入调出金额字段-费用明细
     */
    public static final String ITEMINOUTAMOUNT = "iteminoutamount";

    /**
     * 调出原因-费用明细
     */
    public static final String ITEMREASONFORTRANSFEROUT = "itemreasonfortransferout";

    /**
     * 挂账
     */
    public static final String OFFSET = "offset";

    /**
     * 可抵扣金额
     */
    public static final String DEDUCTIBLETAX = "deductibletax";

    /**
     * 费用来源，用以区分费用是从非商旅接口交易新生成的数据还是历史数据
     *
     * 0|1-商旅接口交易、2-历史数据
     */
    public static final String ITEMFROM = "itemfrom";

    /**
     * 单价
     */
    public static final String EXPE_PRICE = "price";

    /**
     * 本位币单价
     */
    public static final String EXPE_CURPRICE = "curprice";

    /**
     * 分摊明细
     */
    public static final String SHAREDETAILVIEW = "sharedetailview";

    /**
     * 填单页面-分摊明细
     */
    public static final String ER_SHAREDETAILVIEW = "er_sharedetailview";

    /**
     * 分摊前单据
     */
    public static final String ISBEFORESHARE = "isbeforeshare";

    /**
     * 分摊明细单据体
     */
    public static final String SHAREDETAILENTRY = "sharedetailentry";

    /**
     * 归属公司
     */
    public static final String SDENTRYCOSTCOMPANY = "sdentrycostcompany";

    /**
     * Share-detail counterpart of entrycostdept; adding "sd" in front of the expense-entry key
     * gives "sdentrycostdept". The same rule holds for expenseitem, taxrate, invoicelink, itemfrom
     * and airportconstructionfee. It does not hold for every pair: the expense quote type is
     * "expquotetype" but its share-detail twin is "sdquotetype". So each key has to be read from
     * its constant rather than built by concatenation.
     */
    public static final String SDENTRYCOSTDEPT = "sdentrycostdept";

    /**
     * 费用类型
     */
    public static final String SDEXPENSEITEM = "sdexpenseitem";

    /**
     * 项目
     */
    public static final String SDSTD_PROJECT = "sdstd_project";

    /**
     * 所属期间
     */
    public static final String SDENTRYMONTH = "sdentrymonth";

    /**
     * 费用发生日期
     */
    public static final String SDHAPPENDATE = "sdhappendate";

    /**
     * 单据币种
     */
    public static final String SDENTRYCURRENCY = "sdentrycurrency";

    /**
     * 汇率
     */
    public static final String SDEXCHANGERATE = "sdexchangerate";

    /**
     * 原币金额
     */
    public static final String SDEXPENSEAMOUNT = "sdexpenseamount";

    /**
     * 本位币金额
     */
    public static final String SDCURREXPENSEAMOUNT = "sdcurrexpenseamount";

    /**
     * 税率
     */
    public static final String SDTAXRATE = "sdtaxrate";

    /**
     * 含税总金额
     */
    public static final String SDTAXAMOUNT = "sdtaxamount";

    /**
     * 已批准税额
     */
    public static final String SDAPPROVETAX = "sdapprovetax";

    /**
     * 原币申请金额
     */
    public static final String SDORIENTRYAMOUNT = "sdorientryamount";

    /**
     * 申请金额
     */
    public static final String SDEXPEAPPROVEAMOUNT = "sdexpeapproveamount";

    /**
     * 本位币申请金额
     */
    public static final String SDEXPEAPPROVECURRAMOUNT = "sdexpeapprovecurramount";

    /**
     * 单价
     */
    public static final String SDPRICE = "sdprice";

    /**
     * 本位币单价
     */
    public static final String SDCURPRICE = "sdcurprice";

    /**
     * 占比
     */
    public static final String SDSHARERATE = "sdsharerate";

    /**
     * 说明
     */
    public static final String SDREMARK = "sdremark";

    /**
     * 报价类型
     */
    public static final String SDQUOTETYPE = "sdquotetype";

    /**
     * 特殊票种标签
     */
    public static final String SDIS_SPECIAL_INVOICE = "sdis_special_invoice";

    /**
     * 挂账
     */
    public static final String SDOFFSET = "sdoffset";

    /**
     * 可抵扣金额
     */
    public static final String SDDEDUCTIBLETAX = "sddeductibletax";

    /**
     * 凭证编码
     */
    public static final String SDINVOICENO_ENTRY = "sdinvoiceno_entry";

    /**
     * 发票连接
     */
    public static final String SDINVOICELINK = "sdinvoicelink";

    /**
     * 发票序号
     */
    public static final String SDSERIALNO_ENTRY = "sdserialno_entry";

    /**
     * Share-detail key "sdinvoicetypeitem" has no unprefixed counterpart among this class's
     * expense-entry keys. Unlike most sd keys, it cannot be traced back to an expense-entry field
     * defined here.
     */
    public static final String SDINVOICETYPEITEM = "sdinvoicetypeitem";

    /**
     * 增值税专用发票货物或应税劳务、服务名称
     */
    public static final String SDEXPENSEGOODSNAME = "sdexpensegoodsname";

    /**
     * 增值税专用发票税收分类编码
     */
    public static final String SDTAXCLASSCODE = "sdtaxclasscode";

    /**
     * 增值税专用发票税收分类编码简称
     */
    public static final String SDTAXCLASSCODESIMPLENAME = "sdtaxclasscodesimplename";

    /**
     * 机建费
     */
    public static final String SDAIRPORTCONSTRUCTIONFEE = "sdairportconstructionfee";

    /**
     * 机建费
     */
    public static final String AIRPORTCONSTRUCTIONFEE = "airportconstructionfee";

    /**
     * 费用来源
     */
    public static final String SDITEMFROM = "sditemfrom";

    /**
     * 审批中的单据生成的分摊单据等待审批通过后更新，传递更新依据
     */
    public static final String LKWAITENTRYID = "lkwaitentryid";

    /**
     * Share-detail cost-center key, which carries the same "std_" segment as sdstd_project. No
     * unprefixed cost-center key appears among the expense-entry keys here. The withholding rows
     * keep their own cost-center key, "whentrycostcenter".
     */
    public static final String SDSTD_ENTRYCOSTCENTER = "sdstd_entrycostcenter";


    /**
     * 交易类型
     */
    public static final String SDENTRYWLTYPE = "sdentrywltype";

    /**
     * 交易单位
     */
    public static final String SDENTRYWLUNIT = "sdentrywlunit";

    /**
     * 产品类型
     */
    public static final String SDENTRYPRODUCTTYPE = "sdentryproducttype";


    /**
     * 所属期间开始日期
     */
    public static final String MONTHRULE_STARTDATE = "monthrule_startdate";

    /**
     * 所属期间结束日期
     */
    public static final String MONTHRULE_ENDDATE = "monthrule_enddate";

    /**
     * 差旅明细信息
     */
    public static final String TRIP_ITEM_ENTRY = "entryentity";

    /**
     * 分摊明细差旅明细
     */
    public static final String SDTRIPITEM = "sdtripitem";

    /**
     * 等待差旅明细
     */
    public static final String TRIPITEM_WAIT = "tripitem_wait";

    /**
     * 工作流源单标识
     */
    public static final String ITEM_WBSRCBILLTYPE = "wbsrcbilltype";
    /**
     * 工作流源单分录标识
     */
    public static final String ITEM_WBSRCENTRYID = "wbsrcentryid";
    /**
     * 工作流源单单据标识
     */
    public static final String ITEM_WBSRCBILLID = "wbsrcbillid";
    /**
     * 工作流源单单据编号
     */
    public static final String ITEM_WBSRCBILLNO = "wbsrcbillno";

    /**
     * 代扣明细entrity id
     */
    public static final String EntryEntityId_withholdingentry = "withholdingentry";
    /** * 序号*/
    public static final String Withholdingentry_Seq = "seq";
    /** * 币种*/
    public static final String Withholdingentry_Whcurrency = "whcurrency";
    /** * 报价类型*/
    public static final String Withholdingentry_Whquotetype = "whquotetype";
    /** * 汇率*/
    public static final String Withholdingentry_Whexchangerate = "whexchangerate";
    /** * 原币代扣余额*/
    public static final String Withholdingentry_Orgiwhbalanceamount = "orgiwhbalanceamount";
    /** * 代扣余额*/
    public static final String Withholdingentry_Whbalanceamount = "whbalanceamount";
    /** * 原币代扣偿还金额*/
    public static final String Withholdingentry_Whbursedamount = "whbursedamount";
    /** * 代扣偿还金额*/
    public static final String Withholdingentry_Whbursedcurramount = "whbursedcurramount";
    /** * 原单据编号*/
    public static final String Withholdingentry_Withholdingbillno = "withholdingbillno";
    /** * 代扣收款人*/
    public static final String Withholdingentry_Whpayername = "whpayername";
    /** * 代扣业务日期*/
    public static final String Withholdingentry_Whbizdate = "whbizdate";
    /** * 代扣描述*/
    public static final String Withholdingentry_Whdescription = "whdescription";
    /** * 代扣收款人类型*/
    public static final String Withholdingentry_Whbillpayertype = "whbillpayertype";
    /** * 代扣单据收款人*/
    public static final String Withholdingentry_Whbillpayerid = "whbillpayerid";
    /** * 代扣费用类型*/
    public static final String Withholdingentry_Whitemid = "whitemid";
    /** * 代扣归属公司*/
    public static final String Withholdingentry_Whcostcompany = "whcostcompany";
    /** * 代扣类型*/
    public static final String Withholdingentry_Withholdingtype = "withholdingtype";
    /** * 代扣源单据ID*/
    public static final String Withholdingentry_Whsrcbillid = "whsrcbillid";
    /** * 代扣源单费用明细Entryid*/
    public static final String Withholdingentry_Whsrcentryid = "whsrcentryid";
    /** * 代扣源单据类型*/
    public static final String Withholdingentry_Whsrcbilltype = "whsrcbilltype";
    /** * 代扣分录费用归属公司*/
    public static final String Withholdingentry_Whentrycostcompany = "whentrycostcompany";
    /** * 代扣分录费用承担部门*/
    public static final String Withholdingentry_Whentrycostdept = "whentrycostdept";
    /** * 代扣分录费用归属成本中心*/
    public static final String Withholdingentry_Whentrycostcenter = "whentrycostcenter";

}
