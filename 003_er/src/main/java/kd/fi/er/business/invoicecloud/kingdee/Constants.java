/*
 * Gathers the string keys shared by the expense-reimbursement invoice-cloud code: control and
 * field keys on bill forms, entry names, page-cache keys, keys for parameters passed to invoice
 * pages, form numbers of those pages, and action names used in callbacks.
 */
package kd.fi.er.business.invoicecloud.kingdee;

public class Constants {
    public static final String CTRL_INVOICE_ENTRY_CONTAINER = "invoice_entry_container";
    public static final String CTRL_SELECTINVOICE = "selectinvoice";
    public static final String HEAD_IMPORT_INVOICE_NO_MERGE = "selectinvoicenomerge";
    /**
     * Differs from HEAD_IMPORT_INVOICE_NO_MERGE only by a trailing 1, so only an exact equality
     * check tells the two controls apart; a prefix check matches both.
     */
    public static final String HEAD_IMPORT_INVOICE_SPECIAL = "selectinvoicenomerge1";
    public static final String CTRL_VIEWINVOICE = "viewinvoice";
    public static final String CTRL_INVOICE_LINK = "invoicelink";
    public static final String CTRL_TAX_CLASSCODE_SIMPLENAME = "taxclasscodesimplename";
    /**
     * CTRL_INVOICE_LINK, CTRL_INVOICE_LINK_M and FIELD_INVOICE_CODE_ENTRY all hold the same key,
     * so a comparison against any of them matches the same control.
     */
    public static final String CTRL_INVOICE_LINK_M = "invoicelink";
    public static final String CTRL_HTML_KEY = "htmlap";
    public static final String CTRL_BTN_ADD_INVOICE = "btn_add_invoice";
    public static final String FIELD_SERIAL_NO_ENTRY = "serialno_entry";
    public static final String FIELD_INVOICE_CODE_ENTRY = "invoicelink";
    public static final String FIELD_INVOICE_NO_ENTRY = "invoiceno_entry";
    public static final String FIELD_KEY_SERIAL_NO = "keyserialno";
    public static final String FIELD_SERIAL_MERGE = "serialno_merge";
    public static final String FIELD_SERIAL_NO = "serialno";
    public static final String FIELD_TOTAL_AMOUNT = "totalamount";
    public static final String FIELD_ENTRY_INVOICE = "invoiceentry";

    public static final String FIELD_FROM_INVOICE_CLOUD = "frominvoicecloud";
    public static final String FIELD_ENTRY_INVOICE_MERGE = "invoicemerge";
    public static final String FIELD_ENTRY_DAILY_EXPENSE = "expenseentryentity";
    public static final String FIELD_ENTRY_TRIP_EXPENSE = "entryentity";
    public static final String CONTRACT_ENTRY = "contractentry";
    public static final String CACHE_ORG_ID = "orgid";
    @Deprecated
    public static final String CACHE_TAX_REG_NUM = "taxRegNum";
    public static final String CACHE_INVOICECLOUD_ENABLE = "invoiceCloudEnable";
    //发票云有免密码删除权限的缓存标志。
    public static final String CACHE_INVOICECLOUD_DELETE = "fi.er.invoicecloud.delete";
    public static final String CACHE_INVOICECLOUD_RANDOM = "fi.er.invoicecloud.random";
    //表单传递参数部分
    public static final String INVOICE_PAGE_SERIAL_NO = "serialNo";
    public static final String INVOICE_PAGE_BILL_NUMBER = "billNumber";
    public static final String INVOICE_PAGE_ON_PC = "onPC";
    public static final String INVOICE_PAGE_TAX_REG_NUM = "taxRegNum";
    public static final String INVOICE_PAGE_ACTION_TYPE = "actionType";
    public static final String INVOICE_PAGE_RANDOM = "random";
    public static final String INVOICE_PAGE_OLD_SERIAL_NO = "oldSerialNo";
    public static final String INVOICE_ORG_ID = "invoiceOrgId";

    public static final String INVOICE_PAGE_SELECT_INVOICE = "selectInvoice";
    public static final String INVOICE_PAGE_VIEW_INVOICE = "viewInvoice";
    public static final String INVOICE_PAGE_VIEW_INVOICE_LIST = "viewInvoiceList";
    public static final String INVOICE_PAGE_EDIT_INVOICE = "editInvoice";

    /**
     * Form and entity numbers, which have to match the numbers of the deployed forms exactly.
     */
    public static final String ER_INVOICECLOUDPAGE_PC = "er_invoicecloudpage_pc";
    public static final String ER_INVOICECLOUDPAGE_M = "er_invoicecloudpage_m";
    public static final String ER_INVOICECLOUDTEST_PC = "er_invoicecloudtest_pc";
    public static final String RIM_INVOICECLOUD_COLLECT_M = "rim_inv_collect_mobile";

    /**
     * Action names exchanged when leaving for and coming back from the invoice cloud page; sender
     * and receiver must use identical strings.
     */
    public static final String ACTION_OPEN_FPZS = "openInvoiceCloudPage";
    public static final String ACTION_BACK_FROM_FPZS = "alreadyBackFromInvoiceCloud";
    public static final String ACTION_BACK_FROM_XH_FPZS = "alreadyBackFromXHInvoiceCloud";

    public static final String ACTION_CLICK_KEY = "clickkey";

}
