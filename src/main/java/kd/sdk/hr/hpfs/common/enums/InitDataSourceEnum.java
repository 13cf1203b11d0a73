/*
 * Data source codes for initializing change bills; getValue returns the stored code.
 */
package kd.sdk.hr.hpfs.common.enums;

/**
 * 变动单初始化数据来源
 */
public enum InitDataSourceEnum {
    /**
     * 快速变动
     */
    QUICK_CHANGE("1");

    private final String value;

    InitDataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
