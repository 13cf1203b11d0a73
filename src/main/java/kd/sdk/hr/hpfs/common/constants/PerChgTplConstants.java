/*
 * Names the two built-in entries, the same ones PerChgBillTplLoadUtils clears and refills on each
 * load.
 */
package kd.sdk.hr.hpfs.common.constants;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 变动单模板常量
 */
public final class PerChgTplConstants {
    /**
     * 模板自带的分录
     */
    public static final Set<String> EXIST_ENTRY = ImmutableSet.of("entry_b_emppos", "entry_a_emppos");

    private PerChgTplConstants() {
    }
}
