/*
 * Maps each bill form name to the entry entities on that bill and to the field in them that holds
 * the invoice type. getInvoiceTypeNode scans every constant and keeps those whose bill name
 * matches, so one bill usually yields several rows. For example, "er_tripreimbursebill" returns
 * three constants, covering the trip, invoice and share detail entries. Some constants carry an
 * empty entries array and only name a field.
 */
package kd.fi.er.business.invoicecloud;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 根据标准差旅单据、财务报销单、对私还款单的事项单据数据包建立
 */
public enum MetaDataInvoiceTypeEntryEnum {
    /**
     * The trip helper supplies two entity names, "tripentry" then "entryentity", while every other
     * helper supplies one.
     */
    TRIPREIMBURSEBILL_ENTRYENTITY("er_tripreimbursebill", getTripEntryEntity(),"invoicetypeitem"),
    TRIPREIMBURSEBILL_INVOICEENTRY("er_tripreimbursebill", getInvoiceEntry(),"invoicetype"),
    TRIPREIMBURSEBILL_SHAREDETAILENTRY("er_tripreimbursebill", getShareDetailEntry(),"sdinvoicetypeitem"),
    
    /**
     * The grid trip bill uses the same entity names but reads "invoicetype" on its trip entries,
     * not "invoicetypeitem".
     */
    NEWTRIPREIMBURSEBILL_ENTRYENTITY("er_tripreimbill_grid",getTripEntryEntity(),"invoicetype"),
    NEWTRIPREIMBURSEBILL_INVOICEENTRY("er_tripreimbill_grid",getInvoiceEntry(),"invoicetype"),
    NEWTRIPREIMBURSEBILL_SHAREDETAILENTRY("er_tripreimbill_grid",getShareDetailEntry(),"sdinvoicetypeitem"),

    DAILYREIMBURSEBILL_EXPENSEENTRY("er_dailyreimbursebill", getExpenseEntry(),"invoicetypeitem"),
    DAILYREIMBURSEBILL_INVOICEENTRY("er_dailyreimbursebill", getInvoiceEntry(),"invoicetype"),
    DAILYREIMBURSEBILL_SHAREDETAILENTRY("er_dailyreimbursebill", getShareDetailEntry(),"sdinvoicetypeitem"),

    PUBLICREIMBURSEBILL_EXPENSEENTRY("er_publicreimbursebill", getExpenseEntry(),"invoicetypeitem"),
    PUBLICREIMBURSEBILL_INVOICEENTRY("er_publicreimbursebill", getInvoiceEntry(),"invoicetype"),
    PUBLICREIMBURSEBILL_SHAREDETAILENTRY("er_publicreimbursebill", getShareDetailEntry(),"sdinvoicetypeitem"),

    CHECKINGPAYBILL_INVOICEENTRY("er_checkingpaybill", getInvoiceEntry(), "invoicetype"),

	/**
	 * The expense share bill registers both the waiting and the regular expense entry, each with
	 * its own field name.
	 */
	EXPENSESHAREBILL_WAITEXPENSEENTRY("er_expensesharebill",getWaitExpenseEntry(),"invoicetypeitem_wait"),
	
    EXPENSESHAREBILL_EXPENSEENTRY("er_expensesharebill", getExpenseEntry(), "invoicetypeitem"),

    /**
     * Both record bills point at "invoiceentry", whatever their constant names end in.
     */
    EXPENSEPOOL_EXPENSEENTRY("er_expense_recordbill", getInvoiceEntry(), "invoicetype"),
    TRIPPOOL_EXPENSEENTRY("er_trip_recordbill", getInvoiceEntry(), "invoicetype"),

    /**
     * The share detail view reads the share detail field name from the expense entry, plus the
     * waiting field from the waiting entry.
     */
    SHAREDETAILVIEW_EXPENSEENTRY("er_sharedetailview", getExpenseEntry(), "sdinvoicetypeitem"),
    SHAREDETAILVIEW_EXPENSEENTRY_WAIT("er_sharedetailview", getWaitExpenseEntry(), "invoicetypeitem_wait"),

    /**
     * 发票类型合并规则
     */
    INVOICEMERGERULE("er_invoicemergerule", new String[]{}, "invoicetype"),

    /**
     * 费用项目与同行价格类别动态关联关系
     */
    EXPENSE_RATETYPE("er_rel_expense_ratetype", new String[]{}, "inv_invoicetype"),

    /**
     * 行程事项与同行价格类别动态关联关系
     */
    TRIPITEM_RATETYPE("er_rel_tripitem_ratetype", new String[]{}, "inv_invoicetype"),

    /**
     * 发票查询方案列表
     */
    INVOICEINFO_QUERY_COLUMN("er_invoiceinfo_query", new String[]{}, "invoicetype"),
    /**
     * The query form appears in three constants with empty entries, each naming a different field,
     * so getInvoiceTypeNode("er_invoiceinfo_query") returns all three in declaration order.
     */
    INVOICEINFO_QUERY_COMMON_FILTER("er_invoiceinfo_query", new String[]{}, "custominvoicetype"),
    INVOICEINFO_QUERY_SCHEME_FILTER("er_invoiceinfo_query", new String[]{}, "custominvoicefrom"),

	///////////////////  共享服务影像(财务工作台) 开始 ///////////////////////////

	//日常费用
	DAILYREIMBURSEBIL_SSC_EXPENSEENTRY("er_dailyreimbursebil_ssc", getExpenseEntry(),"invoicetypeitem"),
	DAILYREIMBURSEBIL_SSC_INVOICEENTRY("er_dailyreimbursebil_ssc", getInvoiceEntry(),"invoicetype"),
	DAILYREIMBURSEBIL_SSC_SHAREDETAILENTRY("er_dailyreimbursebil_ssc", getShareDetailEntry(),"sdinvoicetypeitem"),

	//对公报销
	PUBLICREIMBURSE_SSC_EXPENSEENTRY("er_publicreimburse_ssc", getExpenseEntry(),"invoicetypeitem"),
	PUBLICREIMBURSE_SSC_INVOICEENTRY("er_publicreimburse_ssc", getInvoiceEntry(),"invoicetype"),
	PUBLICREIMBURSE_SSC_SHAREDETAILENTRY("er_publicreimburse_ssc", getShareDetailEntry(),"sdinvoicetypeitem"),

	//差旅费用
	TRIPREIMBURSEBILL_SSC_ENTRYENTITY("er_tripreimbursebill_ssc", getTripEntryEntity(),"invoicetypeitem"),
	TRIPREIMBURSEBILL_SSC_INVOICEENTRY("er_tripreimbursebill_ssc", getInvoiceEntry(),"invoicetype"),
	TRIPREIMBURSEBILL_SSC_SHAREDETAILENTRY("er_tripreimbursebill_ssc", getShareDetailEntry(),"sdinvoicetypeitem");


	///////////////////  共享服务影像(财务工作台) 结束 ///////////////////////////

    private String billName;
    /**
     * getEntries returns this array directly, so a caller that writes into it changes it for every
     * later lookup of this constant.
     */
    private String[] entries;
    private String fieldName;

    MetaDataInvoiceTypeEntryEnum(String billName, String[] entries, String fieldName) {
        this.billName = billName;
        this.entries = entries;
        this.fieldName = fieldName;
    }

    /**
     * Each helper builds a new array per call, so no two constants share an array instance.
     */
    private static String[] getTripEntryEntity(){
        return new String[]{"tripentry", "entryentity"};
    }

    private static String[] getExpenseEntry(){
        return new String[]{"expenseentryentity"};
    }

    private static String[] getShareDetailEntry(){
        return new String[]{"sharedetailentry"};
    }

    private static String[] getInvoiceEntry(){
        return new String[]{"invoiceentry"};
    }

	private static String[] getWaitExpenseEntry() {
		return new String[]{"expenseentryentity_wait"};
	}

    /**
     * The result follows declaration order, and an unknown name yields an empty list. A null
     * billName matches nothing, because equals is called on the stored name, which is never null.
     */
    public static List<MetaDataInvoiceTypeEntryEnum> getInvoiceTypeNode(String billName) {
        MetaDataInvoiceTypeEntryEnum[] values = MetaDataInvoiceTypeEntryEnum.values();

        List<MetaDataInvoiceTypeEntryEnum> collect = Stream.of(values).filter(v -> v.getBillName().equals(billName)).collect(Collectors.toList());

        return collect;

    }

    public String getBillName() {
        return billName;
    }

    public String[] getEntries() {
        return entries;
    }

    public String getFieldName() {
        return fieldName;
    }
}
