// Stand-in for the host platform: opens mobile forms and bills on the plugin's view.
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class HRShowPageUtils {
    private HRShowPageUtils() {
    }

    public static void showMobileForm(Map<String, Object> params, AbstractFormPlugin plugin) {
        show(new FormShowParameter(), params, plugin);
    }

    public static void showMobileBill(Map<String, Object> params, AbstractFormPlugin plugin) {
        show(new BillShowParameter(), params, plugin);
    }

    private static void show(FormShowParameter parameter, Map<String, Object> params, AbstractFormPlugin plugin) {
        parameter.setFormId((String) params.get("formId"));
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        plugin.getView().showForm(parameter);
    }
}
