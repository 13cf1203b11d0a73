/*
 * Operation codes stored in blacklist logs; REMOVE and UPDATE make saveBlacklistOperationLog store
 * extra fields.
 */
package kd.hr.hpfs.common.enums;

/**
 * 黑名单操作日志类型
 */
public enum BlackListLogEnum {
    ADD("1"),
    REMOVE("2"),
    UPDATE("3");

    private final String value;

    BlackListLogEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
