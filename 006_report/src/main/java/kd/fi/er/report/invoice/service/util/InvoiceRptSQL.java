/*
 * Defines the column lists for the invoice report queries, both as string arrays and as
 * comma-joined SQL fragments. Each array maps one source onto a shared set of output aliases such
 * as invoicedate, invoiceno, totalamount, billno and billstatus. The sources are history invoices
 * and bills, live bill invoice entries, checking pay bills, invoice order bills and plane checking
 * bills. Columns a source lacks are filled with constants such as 0, ' ' or ''. The joined strings
 * and the invoice head name CASE texts are built once, when the class is initialized.
 */
package kd.fi.er.report.invoice.service.util;

import kd.fi.er.report.enums.InvoiceHeadNameType;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static members, so every list is shared by all report queries in the JVM.
 */
public class InvoiceRptSQL {

    /**
     * Columns for history invoice rows. CONCAT(taxrate_invoice,'') turns the numeric rate into
     * text for alltaxrate. The constants mark these rows as invoicefrom '4', ie_validatest '-' and
     * inoutamount 0, and the tax numbers and seat grade are left blank.
     */
    public static final String[] historyInvoiceSelectFields = new String[]{"billno as excelbillno", "invoicedate as invoicedate",
            "invoicetype", "invoicecode", "invoiceno", "totalamount", "taxrate_invoice",
            "CONCAT( taxrate_invoice,'')  as alltaxrate", "'4' as invoicefrom", "' ' as remark_invoice", "count", "passengername",
            "' ' as seatgrade", "invoicefromcity", "'-' as ie_validatest", "invoicetocity", "buyerorgname","makeoutcompname",
            "taxamount_invoice","offset_invoice", "offsetamount", "0 as inoutamount", "' ' as reasonfortransferout",
            "goodsname", "' ' as buyertaxno", "' ' as salertaxno_h"};

    /**
     * Header columns for history expense bills, read as stored apart from summarytype, which is
     * fixed at 0.
     */
    public static final String[] historyBillSelectFields = new String[]{"billno", "org", "company", "costdept", "costcompany",
            "paycompany", "description", "applier", "currency", "bizdate", "billtype", "0 as summarytype", "id", "auditdate", "billstatus"};

    /**
     * Header columns for history invoice order bills. org, paycompany, costdept and company are
     * zeroed, and costcompany comes from expcommitcomnum. vouchernum becomes vouchercode, while
     * the other voucher columns are constants.
     */
    public static final String[] historyInvoiceOrderSelectFields = new String[]{"billno", "0 as org", "0 as paycompany",
            "0 as costdept", "' ' as description", "0 as company", "expcommitcomnum as costcompany", "currency",
            "0 as summarytype", "id", "auditdate", "billstatus", "vouchernum as vouchercode", "0 as vouchertype",
            "0 as vouchercreator", "' ' as voucherinfo"};
    /**
     * Header columns for history checking pay bills. The roles shift: company feeds costcompany,
     * appliercompany feeds company and applierdept feeds org, while paycompany and costdept are
     * zero.
     */
    public static String[] historyCheckingPayBillSelectFields = new String[]{"billno","0 as paycompany","' ' as description",
            "0 as costdept", "company as costcompany","appliercompany as company",
            "applierdept as org","applier", "currency", "bizdate", "billtype", "0 as summarytype", "id", "auditdate", "billstatus"};

    /**
     * StringUtils.join puts a comma between elements, so {"a", "b as c"} becomes "a,b as c".
     * Static initializers run in the order they are written, so each array must be declared above
     * the join that reads it.
     */
    public static String historyInvoiceSelectFieldsSQL = StringUtils.join(historyInvoiceSelectFields, ",");
    public static String historyBillSelectFieldsSQL= StringUtils.join(historyBillSelectFields, ",");
    public static String historyInvoiceOrderSelectFieldsSQL= StringUtils.join(historyInvoiceOrderSelectFields, ",");
    public static String historyCheckingPayBillSelectFieldsSQL= StringUtils.join(historyCheckingPayBillSelectFields, ",");

    /**
     * Live bill select: invoice entry columns qualified with invoiceentry., then the bill header
     * columns. An alltaxrate of '0' is shown as a single space, and istartcity and idestcity are
     * renamed to invoicefromcity and invoicetocity. Both invoiceentry.id and the header id are
     * selected.
     */
    public static final String[] mainSelectFieds = new String[]{"invoiceentry.id", "invoiceentry.invoicedate as invoicedate", "invoiceentry.invoicetype as invoicetype",
            "invoiceentry.invoicecode as invoicecode", "invoiceentry.invoiceno as invoiceno", "invoiceentry.totalamount as totalamount",
            "invoiceentry.taxrate_invoice as taxrate_invoice","case when invoiceentry.alltaxrate='0' then ' ' else " +
            "invoiceentry.alltaxrate end as alltaxrate",
            "invoiceentry.invoicefrom as invoicefrom", "invoiceentry.remark_invoice as remark_invoice", "invoiceentry.count as count",
            "invoiceentry.passengername as passengername", "invoiceentry.buyerorgname as buyerorgname", "invoiceentry.makeoutcompname as makeoutcompname",
            "invoiceentry.taxamount_invoice as taxamount_invoice", "invoiceentry.offset_invoice as offset_invoice", "invoiceentry.offsetamount as offsetamount",
            "invoiceentry.istartcity as invoicefromcity", "invoiceentry.idestcity as invoicetocity", "invoiceentry.ie_validatest as ie_validatest",
            "invoiceentry.seatgrade as seatgrade", "invoiceentry.inoutamount as inoutamount", "invoiceentry.reasonfortransferout as reasonfortransferout",
            "invoiceentry.buyertaxno as buyertaxno", "invoiceentry.salertaxno_h as salertaxno_h",
            "billno", "org", "company", "costcompany", "costdept", "paycompany", "description", "applier", "currency", "bizdate", "billtype",
            "0 as summarytype","id", "auditdate", "billstatus"};


    /**
     * Checking pay variant of the live select. alltaxrate passes through unchanged, and
     * ie_validatest is fixed at '3' with inoutamount 0. company supplies both costcompany and
     * paycompany, applyexplain becomes description and applierdept becomes org.
     */
    public static final String[] mainCheckingPaySelectFieds = new String[]{"invoiceentry.id", "invoiceentry.invoicedate as invoicedate", "invoiceentry.invoicetype as invoicetype",
            "invoiceentry.invoicecode as invoicecode", "invoiceentry.invoiceno as invoiceno", "invoiceentry.totalamount as totalamount",
            "invoiceentry.taxrate_invoice as taxrate_invoice", "invoiceentry.alltaxrate as alltaxrate",
            "invoiceentry.invoicefrom as invoicefrom", "invoiceentry.remark_invoice as remark_invoice", "invoiceentry.count as count",
            "invoiceentry.passengername as passengername", "invoiceentry.buyerorgname as buyerorgname", "invoiceentry.makeoutcompname as makeoutcompname",
            "invoiceentry.taxamount_invoice as taxamount_invoice", "invoiceentry.offset_invoice as offset_invoice", "invoiceentry.offsetamount as offsetamount",
            "invoiceentry.buyertaxno as buyertaxno", "invoiceentry.salertaxno_h as salertaxno_h",
            "0 as inoutamount","' ' as reasonfortransferout",
            "invoiceentry.invoicefromcity as invoicefromcity", "invoiceentry.invoicetocity as invoicetocity", "'3' as ie_validatest", "' ' as seatgrade",
            "billno", "company as costcompany", "0 as costdept", "company as paycompany", "applyexplain as description", "applierdept as org", "appliercompany as company", "applier", "currency", "bizdate", "billtype",
            "0 as summarytype","id", "auditdate", "billstatus"};

    /**
     * Join results are fixed when the class loads, so a later change to either array does not
     * reach these strings.
     */
    public static String  mainSelectFieldsSQL = StringUtils.join(mainSelectFieds, ",");
    public static String  mainCheckingPaySelectFiedsSQL = StringUtils.join(mainCheckingPaySelectFieds, ",");



    /**
     * Outer select over columns that are already aliased. bizdate is converted by to_char into
     * text in yyyy-MM-dd form, and goodsname is expected among the inner columns.
     */
    public static final String[] joinSelectFields = new String[]{"invoicedate","invoicetype",
            "invoicecode","invoiceno","totalamount","taxrate_invoice", "alltaxrate", "invoicefrom", "remark_invoice","count",
            "passengername","invoicefromcity", "invoicetocity", "ie_validatest", "seatgrade", "buyerorgname","makeoutcompname",
            "taxamount_invoice","offset_invoice","offsetamount", "inoutamount", "reasonfortransferout",
            "goodsname", "billno", "org", "company", "costcompany", "costdept", "paycompany","description",
            "applier", "currency", "to_char(bizdate,'yyyy-MM-dd') as bizdate", "billtype", "summarytype", "id",
            "auditdate", "billstatus", "buyertaxno", "salertaxno_h"};




    /**
     * Select for invoice order rows. invoicetype codes are remapped ('0'→'3', '1'→'4', '2'→'1',
     * '3'→'10', anything else ''). goodsname codes become display names from InvoiceHeadNameType,
     * and codes outside 0–6, 9 and 10 give ''. billstatus 'C' becomes 'E', and every other status
     * becomes 'A'.
     */
    public static final String[] joinSelectFields2 = new String[]{"invoicedate",
            "case when invoicetype='0' then '3'  when invoicetype='1' then '4'  when invoicetype='2' then '1'  when invoicetype='3' then '10'  else '' end as invoicetype",
            "invoicecode","invoiceno","totalamount","0 as taxrate_invoice", "' ' as alltaxrate", "'3' as invoicefrom",
            "' ' as remark_invoice","count", "passengername","invoicefromcity", "invoicetocity",
            "ie_validatest", "' ' as seatgrade", "'' as buyerorgname","'' as makeoutcompname",
            "0 as taxamount_invoice"," false as offset_invoice","offsetamount", "0 as inoutamount", "' ' as reasonfortransferout",
            "case when goodsname='0' then '"+InvoiceHeadNameType.getName("0") +"' " +
                    "when goodsname='1' then '"+InvoiceHeadNameType.getName("1") +"' " +
                    "when goodsname='2' then '"+InvoiceHeadNameType.getName("2") +"' " +
                     "when goodsname='3' then '"+InvoiceHeadNameType.getName("3") +"' " +
                     "when goodsname='4' then '"+InvoiceHeadNameType.getName("4") +"' " +
                     "when goodsname='5' then '"+InvoiceHeadNameType.getName("5") +"' " +
                     "when goodsname='6' then '"+InvoiceHeadNameType.getName("6") +"' " +
                     "when goodsname='9' then '"+InvoiceHeadNameType.getName("9") +"' " +
                     "when goodsname='10' then '"+InvoiceHeadNameType.getName("10") +"' " +
                     "else '' end as goodsname",
            "billno", "0 as org", "0 as company", "costcompany", "0 as costdept", "0 as paycompany","' ' as description",
            "0 as applier", "currency", "to_char(invoicedate,'yyyy-MM-dd') as bizdate",
            "'er_invoiceorderbill' as billtype", "summarytype", "id","auditdate", "case when billstatus='C' then 'E' else 'A' end as billstatus",
            "' ' as buyertaxno", "' ' as salertaxno_h",
            "'' as voucherdate", "vouchercode","0 as vouchertype","0 as vouchercreator",
            "0 as voucherid", "' ' as voucherinfo"};

    /**
     * Select for plane checking bills. itinerarydate is used as invoicedate, and it becomes
     * invoicecode formatted yyyyMMdd, or '-' when it is null. ticketnum becomes invoiceno,
     * travelername becomes passengername and count is always 1. isdeductible and totaltax become
     * offset_invoice and offsetamount. sourcebookedid fills applier, and bizdate comes from
     * happenddate.
     */
    public static final String[] planeCheckingBillSelectFields = new String[]{"itinerarydate as invoicedate",
            "case when invoicetype='0' then '3'  when invoicetype='1' then '4'  when invoicetype='2' then '1'  when invoicetype='3' then '10'  else '' end as invoicetype",
            "case when itinerarydate is null then '-'  else to_char(itinerarydate,'yyyyMMdd') end as invoicecode",
            "ticketnum as invoiceno","totalamount","systemtaxrate as taxrate_invoice", "alltaxrate",
            "'3' as invoicefrom",
            "' ' as remark_invoice",
            "1 as count","travelername as passengername", "'' as invoicefromcity", "'' as invoicetocity",
            "'3' as ie_validatest", "' ' as seatgrade", "'' as buyerorgname","'' as makeoutcompname",
            "taxamount_invoice", "isdeductible as offset_invoice","totaltax as offsetamount",
            "0 as inoutamount", "' ' as reasonfortransferout",
            "case when invoiceheadnametype='0' then '"+InvoiceHeadNameType.getName("0") +"' " +
                    "when invoiceheadnametype='1' then '"+InvoiceHeadNameType.getName("1") +"' " +
                    "when invoiceheadnametype='2' then '"+InvoiceHeadNameType.getName("2") +"' " +
                    "when invoiceheadnametype='3' then '"+InvoiceHeadNameType.getName("3") +"' " +
                    "when invoiceheadnametype='4' then '"+InvoiceHeadNameType.getName("4") +"' " +
                    "when invoiceheadnametype='5' then '"+InvoiceHeadNameType.getName("5") +"' " +
                    "when invoiceheadnametype='6' then '"+InvoiceHeadNameType.getName("6") +"' " +
                    "when invoiceheadnametype='9' then '"+InvoiceHeadNameType.getName("9") +"' " +
                    "when invoiceheadnametype='10' then '"+InvoiceHeadNameType.getName("10") +"' " +
                    "else '' end as goodsname",
            "billno", "org", "company", "expcommitcomnum as costcompany", "costdept", "paycompany","description",
            "sourcebookedid as applier", "currency", "to_char(happenddate,'yyyy-MM-dd') as bizdate",
            "'er_invoiceorderbill' as billtype", "0 as summarytype", "id","auditdate", "case when " +
            "billstatus='C' then 'E' else 'A' end as billstatus",
            "' ' as buyertaxno", "' ' as salertaxno_h",
            "'' as voucherdate", "'' as vouchercode", "vouchertype",
            "vouchercreator", "0 as voucherid", "' ' as voucherinfo"};

    /**
     * Columns for invoice info rows. ''||systemtaxrate concatenates the rate onto an empty string
     * to get a text alltaxrate. invoicefrom is '3', and the traveler, deduction and voucher
     * columns are placeholders.
     */
    public static final String[] invoiceInfoFields = new String[]{"invoicedate", "invoicenum", "billno", "expcommitcomnum",
            "invoiceheadnametype", "invoicetype", "auditdate", "billstatus",
            "'' as travelername","currency", "0 as offsetamount","systemtaxrate", "''||systemtaxrate as alltaxrate",
            "'3' as invoicefrom", "' ' as remark_invoice", "0 as totaltax", "'' as offset_invoice", "0 as sourcebookedid",
            "'' as voucherdate", "'' as vouchercode", "0 as voucherid", "' ' as voucherinfo"};

    /**
     * Joined once at class load, like the other SQL strings.
     */
    public static String invoiceInfoFieldsSQL = StringUtils.join(invoiceInfoFields, ",");

    /**
     * Variant that takes settleid as id. It reads alltaxrate, invoicefrom and remark_invoice as
     * columns instead of constants, and those three names are aliases that invoiceInfoFields
     * defines.
     */
    public static final String[] invoiceInfoJoinFields = new String[]{"settleid as id", "invoicedate", "invoicenum", "billno",
            "expcommitcomnum", "invoiceheadnametype", "invoicetype", "auditdate", "billstatus",
            "'' as travelername", "currency", "0 as offsetamount",
            "systemtaxrate", "alltaxrate",
            "invoicefrom", "remark_invoice", "0 as totaltax", "'' as offset_invoice", "0 as sourcebookedid",
            "'' as voucherdate", "'' as vouchercode", "0 as voucherid", "' ' as voucherinfo"};

    /**
     * Plane checking info columns, which supply the names the plane checking bill select reads:
     * itinerarydate, ticketnum, travelername, isdeductible, sourcebookedid and happenddate.
     * taxamount_invoice is the sum of orderamounttax and serviceamounttax. settlemain and
     * settledept map to costcompany and costdept. vouchernum becomes vouchercode here, while the
     * bill select sets vouchercode to ''.
     */
    public static final String[] planeCheckingInfoFields = new String[]{"id", "itinerarydate", "ticketnum", "ordernum" , "org" ,"company", "settlemain as costcompany", "0 as paycompany","settledept as costdept",
            "' ' as description", "'' as invoiceheadnametype", "'' as invoicetype", "happenddate",
            "travelername", "currency", "totalamount","orderdeductrate", "orderamounttax+serviceamounttax as taxamount_invoice", "isdeductible", "sourcebookedid","'' as voucherdate",
            "vouchernum as vouchercode", "0 as voucherid", "' ' as voucherinfo", "0 as vouchertype", "0 as vouchercreator"};

    /**
     * Fixed at class initialization from the array above.
     */
    public static String planeCheckingInfoFieldsSQL = StringUtils.join(planeCheckingInfoFields, ",");





    /**
     * Invoice order select over invoice data. invoicenum becomes invoiceno, settleamountwithtax
     * becomes totalamount and invoicetax becomes offsetamount. invoiceheadnametype is copied raw
     * into both buyerorgname and goodsname, without the name mapping done in joinSelectFields2.
     * billstatus is taken as stored, and bizdate is formatted from invoicedate.
     */
    public static final String[]  mainSelectInvoiceFields = new String[]{
            "invoicedate", "invoicetype as invoicetype", "invoicecode", "invoicenum as invoiceno", "settleamountwithtax as totalamount",
            "' ' as taxrate_invoice", "' ' as alltaxrate",
            "'3' as invoicefrom", "' ' as remark_invoice", "1 as count", "'' as passengername","'' as invoicefromcity", "'' as invoicetocity",
            "'3' as ie_validatest", "' ' as seatgrade", "invoiceheadnametype as buyerorgname", "'' as makeoutcompname",
            "0.00 as taxamount_invoice", "0 as offset_invoice",
            "0 as inoutamount", "' ' as reasonfortransferout",
            "invoicetax as offsetamount",
            "invoiceheadnametype as goodsname", "billno",
            "0 as company", "expcommitcomnum as costcompany", "0 as applier", "currency",
            "org as org", "0 as paycompany", "0 as costdept", "' ' as description", "to_char(invoicedate,'yyyy-MM-dd') as bizdate",
            "'er_invoiceorderbill' as billtype", "0 as summarytype", "id", "auditdate", "billstatus", "vouchernum " +
            "as vouchercode", "' ' as voucherinfo"};
    /**
     * The joined string keeps the array order, so columns sit in the same positions as in
     * mainSelectInvoiceFields.
     */
    public static String mainSelectInvoiceFieldsSQL = StringUtils.join(mainSelectInvoiceFields, ",");

}
