// Stand-in for the host platform: a label; its text is kept on the view.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        ((standin.View) view).texts().put(getKey(), text);
    }
}
