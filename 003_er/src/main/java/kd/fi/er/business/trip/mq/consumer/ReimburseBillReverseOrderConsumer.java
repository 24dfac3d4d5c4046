/*
 * Consumes a queued request to write a travel reimbursement bill back to its orders and settlement
 * bills. It reads the bill id, the isReimburse and isAudit flags and an operation key from a map
 * body, and passes them to TripReimWriteBackOrderUtil.reverseOrderBill.
 */
package kd.fi.er.business.trip.mq.consumer;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.fi.er.business.trip.dailybiz.TripReimWriteBackOrderUtil;

/**
 * 差旅报销单异步反写订单和结算单
 *
 */
public class ReimburseBillReverseOrderConsumer implements MessageConsumer {
  private static final Log logger = LogFactory.getLog(ReimburseBillReverseOrderConsumer.class);

  @Override
  public void onMessage(Object msgBody, String msgId, boolean resend, MessageAcker ack) {
    // Resent deliveries are dropped as well as empty ones, so each message gets at most one
    // processing attempt.
    if (msgBody == null || resend) {
      // 空消息或重发消息丢弃
      ack.discard(msgId);
      return;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> msg = (Map<String, Object>) msgBody;
    Long billId = (Long) msg.get("billId");
    boolean isReimburse = (boolean) msg.get("isReimburse");
    boolean isAudit = (boolean) msg.get("isAudit");
    String operateKey = (String) msg.get("operateKey");
    if (billId == null) {
      ack.discard(msgId);
      return;
    }

    // A failure is logged and the message is discarded, so it is not redelivered for another try.
    try {
      TripReimWriteBackOrderUtil.reverseOrderBill(billId, isReimburse, isAudit, operateKey);
    } catch (Exception e) {
      logger.error("商旅集成,差旅报销单反写订单和结算单,执行出错:", e);
      // 直接丢弃，不重新消费
      ack.discard(msgId);
    }
  }
}
