// Stand-in for the host platform: the imported objects before they are saved.
package kd.hr.impt.common.plugin;

public class BeforeCallOperationEventArgs {
    private final Object dynamicObjects;

    public BeforeCallOperationEventArgs(Object dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public Object getDynamicObjects() {
        return dynamicObjects;
    }
}
