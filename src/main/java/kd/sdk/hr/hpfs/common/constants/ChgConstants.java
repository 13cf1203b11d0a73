package kd.sdk.hr.hpfs.common.constants;

/**
 * 变动相关常量
 */
public interface ChgConstants {
}
