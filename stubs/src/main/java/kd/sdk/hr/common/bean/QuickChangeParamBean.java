// Stand-in for the host platform: the quick change flags of a show parameter (custom params isquickchange, employeeid).
package kd.sdk.hr.common.bean;

import kd.bos.form.FormShowParameter;
import kd.hr.hbp.common.util.HRJSONUtils;

public class QuickChangeParamBean {
    private final boolean quickChange;
    private final Long employeeId;

    public QuickChangeParamBean(FormShowParameter parameter) {
        Object flag = parameter.getCustomParam("isquickchange");
        this.quickChange = Boolean.TRUE.equals(flag) || "true".equals(String.valueOf(flag));
        this.employeeId = HRJSONUtils.getLongValOfCustomParam(parameter.getCustomParam("employeeid"));
    }

    public boolean isQuickChange() {
        return quickChange;
    }

    public Long getEmployeeId() {
        return employeeId;
    }
}
