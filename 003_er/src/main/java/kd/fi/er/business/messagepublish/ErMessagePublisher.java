/*
 * Publishes one message to a queue in the given region through a publisher created for this call
 * alone, logging the send, logging and rethrowing any failure, and closing the publisher
 * afterwards.
 */
package kd.fi.er.business.messagepublish;

import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

import org.apache.log4j.Logger;

/**
 * 消息mq发送助手类
 */
public class ErMessagePublisher {

    private static Logger logger = Logger.getLogger(ErMessagePublisher.class);

    public static void publishMessageToMq(String regionName, String queueName, Object messageContent) {
        MessagePublisher msgPublisher = null;
        msgPublisher = MQFactory.get().createSimplePublisher(regionName, queueName);

        try {
            logger.info("费用组发送消息到mq服务器region:[" + regionName + "],queue:[" + queueName + "],messageContent:" + messageContent);
            msgPublisher.publish(messageContent);
        } catch (Exception e) {
            logger.error("费用组发送消息到mq服务器中出现异常region:[" + regionName + "],queue:[" + queueName + "] , " + e);
            // Rethrows after logging so the caller still sees the failure; the finally block
            // closes the publisher on both the success and the failure path.
            throw e;
        } finally {
            msgPublisher.close();
        }
    }
}
