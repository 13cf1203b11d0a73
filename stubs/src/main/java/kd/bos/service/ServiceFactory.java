// Stand-in for the host platform: platform services; the op log keeps its entries on the stand-in host.
package kd.bos.service;

import kd.bos.log.api.ILogService;
import standin.Host;

public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static Object getService(Class<?> type) {
        if (type == ILogService.class) {
            return (ILogService) info -> Host.opLogs().add(info.toRecord());
        }
        throw new UnsupportedOperationException("no stand-in for " + type.getName());
    }
}
