// Stand-in for the host platform: publishes MQ messages.
package kd.bos.mq;

public interface MessagePublisher {
    void publish(Object message);

    default void close() {
    }
}
