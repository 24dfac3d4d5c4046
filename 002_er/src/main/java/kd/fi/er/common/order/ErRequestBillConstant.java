/*
 * Names the trip request bill entity and its bill number key for lookups by string.
 */
package kd.fi.er.common.order;

public class ErRequestBillConstant {

    public static final String ENTITY_NAME = "er_tripreqbill";

    public static final String BILL_NO = "billno";
}
