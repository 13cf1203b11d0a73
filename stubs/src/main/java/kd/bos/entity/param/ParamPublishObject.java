// Stand-in for the host platform: how an app publishes its parameters.
package kd.bos.entity.param;

public class ParamPublishObject {
    private final boolean actBookEnable;

    public ParamPublishObject(boolean actBookEnable) {
        this.actBookEnable = actBookEnable;
    }

    public boolean isActBookEnable() {
        return actBookEnable;
    }
}
