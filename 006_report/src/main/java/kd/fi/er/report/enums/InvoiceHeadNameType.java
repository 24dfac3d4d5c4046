package kd.fi.er.report.enums;

import kd.fi.er.business.servicehelper.invoice.Brief;

/**
 * 发票抬头类型: the business type (brief) a travel supplier invoices an order under, stored by its value
 * on invoice orders (goodsname) and checking bills (invoiceheadnametype). The names are those of the
 * invoice settings' briefs, so the report shows what the invoice setting shows.
 */
public enum InvoiceHeadNameType {

    /**
     * getName returns the first type whose value matches, so if two types shared a value, the
     * later one's name would never be shown.
     */
    PLANE_HOTEL_FEE(Brief.brief0),
    PLANE_FEE(Brief.brief1),
    REFUND_FEE(Brief.brief2),
    PROXY_SERVICE_FEE(Brief.brief3),
    PLANE_SIGN_FEE(Brief.brief4),
    PLANE_CAR_FEE(Brief.brief5),
    TRIP_SERVICE_FEE(Brief.brief6),
    SPECIAL_TRIP_SERVICE_FEE(Brief.brief7),
    SPECIAL_PROXY_SERVICE_FEE(Brief.brief8),
    PROXY_HOTEL_FEE(Brief.brief9),
    SAFE_FEE(Brief.brief10),
    ITINERARY_PLANE_FEE(Brief.brief11);

    private final Brief brief;

    InvoiceHeadNameType(Brief brief) {
        this.brief = brief;
    }

    /**
     * The name of the type stored as the value, e.g. "1" gives the plane fee name; null when no type
     * has that value.
     */
    public static String getName(String value) {
        for (InvoiceHeadNameType type : values()) {
            // A null value matches no type, so getName gives null.
            if (type.brief.getValue().equals(value)) {
                return type.brief.getBriefName();
            }
        }
        return null;
    }
}
