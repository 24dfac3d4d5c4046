/*
 * Offers a static conversion hook taking an invoice JSON string and a target entity number.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import kd.bos.dataentity.entity.DynamicObject;

public class InvoiceConvertUtil {

    public static DynamicObject convertModelByInvoice(String invoiceJson, String entityNumber) {
        return null;
    }
}
