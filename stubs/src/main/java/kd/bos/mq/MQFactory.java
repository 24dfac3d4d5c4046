// Stand-in for the platform's MQFactory: the message queue, here in this process. A published message is kept on its
// queue (readable through getMessages) and handed at once to the consumer subscribed to that queue, or named for it in
// the project's queue settings (/mq-consumers.properties), if any; the
// consumer's acker answer is recorded (getAcks). With no consumer the message waits until one subscribes.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    /** One message on a queue, with what became of it ("ack", "deny", "discard", or null while waiting). */
    public static final class QueuedMessage {
        public final String id;
        public final Object body;
        public volatile String state;

        QueuedMessage(String id, Object body) {
            this.id = id;
            this.body = body;
        }
    }

    private final Map<String, List<QueuedMessage>> queues = new LinkedHashMap<>();
    private final Map<String, MessageConsumer> consumers = new LinkedHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    private static String key(String region, String queue) {
        return region + "/" + queue;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher() {
            private boolean closed;

            @Override
            public void publish(Object message) {
                if (closed) {
                    throw new IllegalStateException("publisher closed: " + key(region, queue));
                }
                QueuedMessage m = new QueuedMessage(UUID.randomUUID().toString(), message);
                MessageConsumer consumer;
                synchronized (MQFactory.this) {
                    queues.computeIfAbsent(key(region, queue), k -> new ArrayList<>()).add(m);
                    consumer = consumers.computeIfAbsent(key(region, queue), MQFactory::configured);
                }
                if (consumer != null) {
                    // The consumer runs here, in the publishing thread, before publish returns,
                    // unlike the platform's queue, which hands messages to consumers
                    // asynchronously.
                    deliver(consumer, m, false);
                }
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    /**
     * The consumer the project's queue settings (/mq-consumers.properties, "region/queue=consumer class") name for a
     * queue, as the platform subscribes it; null where none is named.
     */
    private static MessageConsumer configured(String key) {
        try (java.io.InputStream in = MQFactory.class.getResourceAsStream("/mq-consumers.properties")) {
            java.util.Properties settings = new java.util.Properties();
            if (in != null) {
                settings.load(in);
            }
            String cls = settings.getProperty(key);
            return cls == null ? null : (MessageConsumer) Class.forName(cls).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("Cannot subscribe the consumer of " + key, e);
        }
    }

    /** Subscribes the consumer to the queue and hands it the messages that wait there. */
    public void subscribe(String region, String queue, MessageConsumer consumer) {
        List<QueuedMessage> waiting;
        synchronized (this) {
            consumers.put(key(region, queue), consumer);
            waiting = new ArrayList<>(queues.getOrDefault(key(region, queue), Collections.emptyList()));
        }
        for (QueuedMessage m : waiting) {
            if (m.state == null) {
                deliver(consumer, m, false);
            }
        }
    }

    public synchronized List<QueuedMessage> getMessages(String region, String queue) {
        return new ArrayList<>(queues.getOrDefault(key(region, queue), Collections.emptyList()));
    }

    private static void deliver(MessageConsumer consumer, QueuedMessage m, boolean resend) {
        consumer.onMessage(m.body, m.id, resend, new MessageAcker() {
            @Override
            public void ack(String messageId) {
                m.state = "ack";
            }

            @Override
            public void deny(String messageId) {
                m.state = "deny";
            }

            @Override
            public void discard(String messageId) {
                m.state = "discard";
            }
        });
    }
}
