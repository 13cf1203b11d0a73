// Stand-in for the host platform: the metadata of a vector icon.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Vector;
import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp<Vector> {
    public Vector createControl() {
        Vector vector = new Vector();
        vector.setKey(getKey());
        return vector;
    }
}
