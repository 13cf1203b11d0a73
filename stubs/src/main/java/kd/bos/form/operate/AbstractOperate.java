// Stand-in for the host platform: an operation invoked on a view.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {
    private String operateKey;
    private OperateOption option = OperateOption.create();
    private final Map<String, Object> parameter = new HashMap<>();

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }
}
