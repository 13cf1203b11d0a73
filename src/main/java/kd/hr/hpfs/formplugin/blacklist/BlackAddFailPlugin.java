/*
 * Before binding, puts the blacklist record id from the `blackId` custom parameter into the
 * `black` field, so the add-failure dialog shows the conflicting record.
 */
package kd.hr.hpfs.formplugin.blacklist;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class BlackAddFailPlugin extends HRDataBaseEdit {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String blackId = parameter.getCustomParam("blackId");
        // The caller passes the id as text, so it is parsed back to a long here; a missing or
        // non-numeric value makes `Long.valueOf` throw.
        this.getModel().setValue("black", Long.valueOf(blackId));
    }
}
