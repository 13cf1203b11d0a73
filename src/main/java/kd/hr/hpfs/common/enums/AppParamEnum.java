/*
 * Parameter categories, each tied to a form id and an app id. valueByKey finds one by key, and
 * getDesc localizes its label from the hr-hpfs-common resources.
 */
package kd.hr.hpfs.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 参数中心的参数分类
 */
public enum AppParamEnum {
    /**
     * index sets the position in the tree and differs from declaration order: COMMON 0, HDM 1,
     * PERSON 2.
     */
    COMMON("common", "公共参数", "AppParamEnum_0", 0, "hpfs_commonparam", "hpfs"),
    PERSON("person", "人员信息参数", "AppParamEnum_1", 2, "hpfs_personparam", "hpfs"),
    HDM("hdm", "人事管理参数", "AppParamEnum_2", 1, "hdm_param", "hdm");

    private final String key;
    private final String desc;
    private final String descKey;
    private final int index;
    private final String formId;
    private final String appId;

    AppParamEnum(String key, String desc, String descKey, int index, String formId, String appId) {
        this.key = key;
        this.desc = desc;
        this.descKey = descKey;
        this.index = index;
        this.formId = formId;
        this.appId = appId;
    }

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return ResManager.loadKDString(desc, descKey, "hr-hpfs-common");
    }

    /**
     * 在参数树中展示的位置
     */
    public int getIndex() {
        return index;
    }

    public String getFormId() {
        return formId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Linear search over all values; an unknown or null key returns null.
     */
    public static AppParamEnum valueByKey(String key) {
        for (AppParamEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
