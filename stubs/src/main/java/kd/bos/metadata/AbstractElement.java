// Stand-in for the host platform: an element of form metadata.
package kd.bos.metadata;

public abstract class AbstractElement {
    private String key;
    private String id;
    private boolean ext;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isExt() {
        return ext;
    }

    public void setExt(boolean ext) {
        this.ext = ext;
    }
}
