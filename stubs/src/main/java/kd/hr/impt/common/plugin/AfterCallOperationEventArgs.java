// Stand-in for the host platform: the imported objects after they were saved.
package kd.hr.impt.common.plugin;

public class AfterCallOperationEventArgs {
    private final Object dynamicObjects;

    public AfterCallOperationEventArgs(Object dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public Object getDynamicObjects() {
        return dynamicObjects;
    }
}
