// Stand-in for the platform's MessageAcker: how a consumer tells the message queue what became of a message.
package kd.bos.mq;

public interface MessageAcker {

    /**
     * The message was handled.
     */
    void ack(String messageId);

    /**
     * The message failed and is to be delivered again.
     */
    void deny(String messageId);

    /**
     * The message is dropped, not delivered again.
     */
    void discard(String messageId);
}
