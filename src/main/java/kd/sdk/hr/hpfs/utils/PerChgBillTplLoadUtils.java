package kd.sdk.hr.hpfs.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.IFormView;

/**
 * 变动单模板数据加载
 */
public final class PerChgBillTplLoadUtils {

    private PerChgBillTplLoadUtils() {
    }

    public static List<String> getEntryList(DataEntityPropertyCollection properties, String prefix) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void changeEmployee(DynamicObject bill, IFormView view, DynamicObject employee) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void changeEmpposorgrel(DynamicObject bill, IFormView view, DynamicObject jobRecord) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void handleEmpposorOfHdm(DynamicObject bill, IFormView view) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void setBillSuperior(DynamicObject bill, IFormView view, boolean isBefore) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void setEntrySuperior(DynamicObject bill, IFormView view, boolean isBefore, int row) {
        throw new UnsupportedOperationException("issue 4");
    }
}
