/*
 * Holds the enum of view scopes for employment history; each constant carries a string code read
 * through getValue.
 */
package kd.hr.hpfs.business.domain.utils;

/**
 * 员工信息查看参数
 */
public final class HpfsPersonInfoParamUtil {

    private HpfsPersonInfoParamUtil() {
    }

    /**
     * 任职经历查看范围
     */
    public enum EmpExpTypeEnum {
        /**
         * 全部
         */
        ALL("1"),
        /**
         * 仅本部门及之前部门
         */
        ONLY_AND_BEFORE_DEPT("2");

        /**
         * The code that is stored and compared, not the constant name.
         */
        private final String value;

        EmpExpTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
