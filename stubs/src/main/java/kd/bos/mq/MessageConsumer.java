// Stand-in for the platform's MessageConsumer: a consumer of a message-queue region, given each message's body.
package kd.bos.mq;

public interface MessageConsumer {

    /**
     * @param message the message body
     * @param messageId the message id, passed back to the acker
     * @param resend whether this is a repeated delivery
     * @param acker where the consumer answers for the message
     */
    void onMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
