// Stand-in for the host platform: what the server sends to the client.
package kd.bos.form;

public interface IClientViewProxy {
    void setFieldProperty(String key, String property, Object value);

    void addAction(String name, Object param);
}
