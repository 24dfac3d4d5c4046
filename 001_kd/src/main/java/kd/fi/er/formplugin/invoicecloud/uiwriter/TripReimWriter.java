/*
 * Declares the public class TripReimWriter, which has no fields or methods.
 */
package kd.fi.er.formplugin.invoicecloud.uiwriter;

public class TripReimWriter {
}
