/*
 * Fixed field-name sets for the salary options, split into compliant and non-compliant. Guava
 * ImmutableSet makes them read-only, so any attempt to add or remove throws.
 */
package kd.sdk.hr.hpfs.common.constants;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 应用配置常量
 */
public final class HPFSParamsConfigConstants {
    /**
     * 薪酬数据合规的选项
     */
    public static final Set<String> SALARY_COMP_FIELDS = ImmutableSet.of("salarycompstd", "salarycompdetail");
    /**
     * 薪酬数据非合规的选项
     */
    public static final Set<String> SALARY_NOCOMP_FIELDS = ImmutableSet.of("salarynocompstd", "salarynocompdetail");

    private HPFSParamsConfigConstants() {
    }
}
