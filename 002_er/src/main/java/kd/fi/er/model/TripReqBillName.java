/*
 * Holds the entity key of the trip request bill, the keys of its header fields (status, number,
 * auditor, amount fields and description) and the key of its trip entry.
 */
package kd.fi.er.model;

/**
 * All members are static constants, so callers use them without an instance.
 */
public class TripReqBillName {

    /**
     * 单据实体
     */
    public static final String ENTITY_NAME = "er_tripreqbill";

    /**
     * 单据状态
     */
    public static final String BILL_STATUS = "billstatus";

    /**
     * 单据编号
     */
    public static final String BILLNO = "billno";

    /**
     * 审核人
     */
    public static final String AUDITOR = "auditor";

    /**
     * 未付金额
     */
    public static final String NOTPAYAMOUNT = "notpayamount";

    /**
     * 已付金额
     */
    public static final String PAYAMOUNT = "payamount";

    /**
     * 核准金额
     */
    public static final String APPROVEAMOUNT = "approveamount";

    /**
     * 可抵扣金额
     */
    public static final String BALANCEAMOUNT = "balanceamount";

    /**
     * 可提现金额
     */
    public static final String ENCASHAMOUNT = "encashamount";

    /**
     * 备注
     */
    public static final String DESCRIPTION = "description";

    /**
     *分录
     */
    public static final String ENTRY_NAME = "tripentry";


}
