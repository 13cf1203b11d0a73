// Stand-in for the host platform: the metadata of a control.
package kd.bos.metadata.form;

import kd.bos.form.control.Control;
import kd.bos.metadata.AbstractElement;

public class ControlAp<T extends Control> extends AbstractElement {
    private boolean invisible;

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }
}
