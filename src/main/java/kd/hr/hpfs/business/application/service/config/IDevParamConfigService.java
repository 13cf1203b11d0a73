/*
 * App-side view of the SDK interface; its own static getInstance returns the same singleton, typed
 * as this subinterface.
 */
package kd.hr.hpfs.business.application.service.config;

/**
 * 开发参数配置服务（应用内）
 */
public interface IDevParamConfigService extends kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService {

    static IDevParamConfigService getInstance() {
        return DevParamConfigServiceImpl.INSTANCE;
    }
}
