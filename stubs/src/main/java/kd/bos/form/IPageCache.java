// Stand-in for the host platform: the page cache of a view.
package kd.bos.form;

import java.util.List;

public interface IPageCache {
    void put(String key, String value);

    String get(String key);

    void remove(String key);

    void batchRemove(List<String> keys);
}
