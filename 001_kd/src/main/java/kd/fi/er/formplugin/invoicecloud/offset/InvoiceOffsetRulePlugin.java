/*
 * Supplies er_invoiceoffsetrulefield as the entity whose fields offset rules filter on.
 */
package kd.fi.er.formplugin.invoicecloud.offset;

public class InvoiceOffsetRulePlugin extends InvoiceCustomRulePlugin {

    @Override
    protected String getUserDefineFieldEntityName() {
        return "er_invoiceoffsetrulefield";
    }
}
