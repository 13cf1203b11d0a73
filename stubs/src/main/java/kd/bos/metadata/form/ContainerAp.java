// Stand-in for the host platform: the metadata of a container and its direct children.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.container.Container;

public class ContainerAp<T extends Container> extends ControlAp<T> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
