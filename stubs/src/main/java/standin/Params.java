// Stand-in for the host platform: fills a parameter form with the values last saved for its app and org.
package standin;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;

final class Params {
    private Params() {
    }

    static void fill(DynamicObject data, FormShowParameter param) {
        Map<String, Object> saved = null;
        for (Map<String, Object> row : Store.rows("sys_param")) {
            if (Objects.equals(row.get("app"), param.getCustomParam("paramappid"))
                    && Store.samePk(row.get("org"), param.getCustomParam("orgid"))) {
                saved = JSON.parseObject((String) row.get("data"));
            }
        }
        if (saved != null) {
            saved.forEach((k, v) -> {
                if (data.getDynamicObjectType().getProperty(k) != null && !"id".equals(k)) {
                    data.set(k, v);
                }
            });
        }
    }
}
