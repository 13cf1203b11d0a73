// Stand-in for the host platform: MQ; published messages are kept on the stand-in host.
package kd.bos.mq;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Host;

public final class MQFactory {
    private static final MQFactory INSTANCE = new MQFactory();

    private MQFactory() {
    }

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return message -> {
            Map<String, Object> kept = new LinkedHashMap<>();
            kept.put("region", region);
            kept.put("queue", queue);
            kept.put("message", message);
            Host.mqMessages().add(kept);
        };
    }
}
