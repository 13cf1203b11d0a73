// Stand-in for the host platform: the import framework's validator slots.
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    CUSTOM_VALIDATOR
}
