/*
 * Reads hpfs_devparamconfig rows by businesskey through one shared instance. Both public lookups
 * run the same query, which selects businessvalue and largevalue, and differ only in which field
 * they return. Each call queries anew and nothing is cached.
 */
package kd.hr.hpfs.business.application.service.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 开发参数配置服务实现，读取hpfs_devparamconfig
 */
public final class DevParamConfigServiceImpl implements IDevParamConfigService {

    /**
     * The only instance, since the constructor is private; both getInstance methods return it.
     */
    public static final DevParamConfigServiceImpl INSTANCE = new DevParamConfigServiceImpl();

    private DevParamConfigServiceImpl() {
    }

    @Override
    public String queryBusinessValueByBusinessKey(String businessKey) {
        DynamicObject config = queryByBusinessKey(businessKey);
        return config == null ? null : config.getString("businessvalue");
    }

    @Override
    public String queryLargeBusinessValueByBusinessKey(String businessKey) {
        DynamicObject config = queryByBusinessKey(businessKey);
        return config == null ? null : config.getString("largevalue");
    }

    /**
     * When no row matches, the null result becomes null from both public methods.
     */
    private DynamicObject queryByBusinessKey(String businessKey) {
        return new HRBaseServiceHelper("hpfs_devparamconfig").queryOne("businessvalue,largevalue",
                new QFilter[]{new QFilter("businesskey", "=", businessKey)});
    }
}
