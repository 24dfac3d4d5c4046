/*
 * Shared keys and values for the invoice package flow: client type codes, names of custom
 * parameters passed to an opened bill, and entity and field names. The parameter-building services
 * and the code that reads those parameters back must use the same keys, and this class is where
 * they meet.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.model;

public class PackageConstant {

    /**
     * Client type codes are strings, not numbers: "0" marks mobile and "1" marks PC.
     */
    public static final String CLIENT_TYPE_MOB = "0";

    public static final String CLIENT_TYPE_PC = "1";

    public static final String INVOICE_VOS = "invoicevos";

    public static final String SERIAL_NOS = "invoicevos";

    public static final String SELECTED_INVOICE_INFO_BO = "selectedInvoiceInfoBo";

    public static final String PACKAGE_IMPORT_PC = "package_import_pc";
    public static final String PACKAGE_IMPORT_MOB = "package_import_mob";

    public static final String PACKAGE_IMPORT = "PACKAGE_IMPORT";

    /**
     * 组装客户端的特殊签名参数，用于影像归档打开单据后调用特殊的插件处理逻辑
     */
    public static final String PACKAGE_PLUGIN_SIGN = "PACKAGE_SIGN";

    public static final String PACKAGE_CLICK_SIGN = "PACKAGE_CLICK_SIGN";

    /**
     * The mobile custom-parameter service stores the configured operation's click sign under this
     * key.
     */
    public static final String PACKAGE_CLICK_KEY = "package_clickKey";

    public static final String PACKAGE_CLIENT_SIGN = "PACKAGE_CLIENT_SIGN";

    public static final String COST_COMPANY = "costcompany";

    public static final String META_INVOICE_PG_INFO = "er_invoicepginfo";

    public static final String META_REIM_SERVICE_PG = "er_reimservicepg";

    public static final String PACKAGE_APPLIER = "package_applier";

    public static final String PACKAGE_ORG = "package_org";

    public static final String PACKAGE_COMPANY = "package_company";

    public static final String PACKAGE_COSTCOMPANY = "package_costCompany";

    public static final String MSCAN_TYPE = "mscantype";

    public static final String REIM_CONFIG = "reimconfig";

}
