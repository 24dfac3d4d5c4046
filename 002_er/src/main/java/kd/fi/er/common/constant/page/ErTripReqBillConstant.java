/*
 * Keys of the trip request bill form: three header amount fields, plus the trip entry and its
 * amount fields, which come in ori-prefixed and plain pairs.
 */
package kd.fi.er.common.constant.page;

public class ErTripReqBillConstant {

    // 表单ID
    public static final String FORM_ID = "er_tripreqbill";
    public static final String APPROVEAMOUNT = "approveamount";
    public static final String BALANCEAMOUNT = "balanceamount";
    public static final String USEDAMOUNT = "usedamount";
    
    public static final String TRIPENTRY = "tripentry";
    public static final String TRIPORIACCAPPAMOUNT = "triporiaccappamount";
    public static final String TRIPACCAPPAMOUNT = "tripaccappamount";
    public static final String ORIACCBALANCEAMOUNT = "oriaccbalanceamount";
    public static final String ACCBALANCEAMOUNT = "accbalanceamount";
    public static final String ORIACCUSEDAMOUNT = "oriaccusedamount";
    public static final String ACCUSEDAMOUNT = "accusedamount";
    public static final String TRIPORIAMOUNT = "triporiamount";
    public static final String TRIPAMOUNT = "tripamount";
    /**
     * The private constructor stops other code from creating instances, leaving only the static
     * keys for use.
     */
    private ErTripReqBillConstant() {
    }
}
