/*
 * Consumes a queue message whose body is a map, reads its billNo entry and passes it to
 * SyncReqBillToYzj.SyncReqBillToYzj; a null body or a redelivered message is discarded without
 * syncing, and so is any message whose sync throws.
 */
package kd.fi.er.business.messagepublish.consumer;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.fi.er.business.externalsystem.SyncReqBillToYzj;

public class TripReqBillAuditSyncToYZJConsumer implements MessageConsumer {
	private final static Log logger = LogFactory.getLog(TripReqBillAuditSyncToYZJConsumer.class);


	@SuppressWarnings("unchecked")
	@Override
	public void onMessage(Object msgBody, String msgId, boolean resend, MessageAcker ackHandler) {
		// The resend flag sends every redelivered message to the else branch, which discards it.
		if (msgBody != null && !resend) {
			Map<String, Object> msg = (Map<String, Object>) msgBody;
			// 人人差旅申请单单据编号
			String billNo = (String) msg.get("billNo");
			try {
				logger.info("人人差旅出差单同步到云之家开始执行Mq: " + billNo);
				SyncReqBillToYzj.SyncReqBillToYzj(billNo);
				logger.info("人人差旅出差单同步到云之家结束: " + billNo);
			} catch (Exception e) {
				logger.error("人人差旅出差单同步到云之家 Mq执行错误:" + billNo, e);
				// 出现异常，就丢弃本条消息
				ackHandler.discard(msgId);
			}
		}else
			ackHandler.discard(msgId);
	}

}
