/*
 * Service contract for reading development parameters by business key. getInstance hands out the
 * shared DevParamConfigServiceImpl, so callers need no wiring.
 */
package kd.sdk.hr.hpfs.business.config.service;

import kd.hr.hpfs.business.application.service.config.DevParamConfigServiceImpl;

/**
 * 开发参数配置服务：按业务标识读取配置值
 */
public interface IDevParamConfigService {

    /**
     * Static interface methods are not inherited, so the app-side subinterface declares its own
     * version that returns the same object.
     */
    static IDevParamConfigService getInstance() {
        return DevParamConfigServiceImpl.INSTANCE;
    }

    /**
     * 业务标识对应的业务值，无配置时返回null
     */
    String queryBusinessValueByBusinessKey(String businessKey);

    /**
     * 业务标识对应的大文本业务值，无配置时返回null
     */
    String queryLargeBusinessValueByBusinessKey(String businessKey);
}
