// Stand-in for the host platform: the import framework's plugin events.
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {
    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }

    default void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }

    default void afterCallOperation(AfterCallOperationEventArgs args) {
    }
}
