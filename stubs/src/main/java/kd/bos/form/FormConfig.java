// Stand-in for the host platform: the layout settings of a form being opened.
package kd.bos.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig implements Serializable {
    private LocaleString width;

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }
}
