/*
 * Holds the message-queue product code and the three topic names used by the trip integration:
 * reverse write-back to orders and settlement bills, trip request bill push, and vehicle request
 * bill push.
 */
package kd.fi.er.business.trip.mq;

public class TripSyncMqConstants {
    /**
     * 消息归属产品
     */
    public static final String MQ_ER_REQION = "fi";
    /**
     * 订单和结算单反写的TOPIC
     */
    public static final String TRIPREIMBURSEBILL_REVERSE_ORDERBILL = "fi.er.tripsync.tripReimburseBill.reverse.orderbill";
    /**
     * 出差申请单同步
     */
    public static final String TRIPREQBILL_PUSH = "fi.er.tripsync.tripReqBill.push";

    /**
     * 用车申请单同步
     */
    public static final String DAILYVEHICLEBILL_PUSH = "fi.er.tripsync.dailyvehiclebill.push";

}
