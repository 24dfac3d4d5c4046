/*
 * Declares the public class RenderInvoiceOnTripUtil, which has no fields or methods.
 */
package kd.fi.er.formplugin.invoicecloud.usecase;

public class RenderInvoiceOnTripUtil {
}
