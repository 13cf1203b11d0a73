/*
 * Tip dialog that shows one blacklist record and, on OK, hands over to the `hpfs_rmblacklist`
 * removal form. Both binding and the click read the first element of the `pkIds` list parameter.
 * The removal form opens modally on the parent view with this dialog's close callback, and then
 * this dialog closes.
 */
package kd.hr.hpfs.formplugin.blacklist;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hpfs.business.domain.utils.BlacklistUtils;

/**
 * @Description ：黑名单信息提示form -plugin
 */
public final class BlackInfoTipPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Button btn_ok = this.getControl("btnok");
        btn_ok.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object ids = formShowParameter.getCustomParam("pkIds");
        // Only the first id of the list is shown; if the parameter is not a List, the field stays
        // empty.
        if (ids instanceof List) {
            this.getModel().setValue("blacklist", Long.parseLong(String.valueOf(((List<Object>) ids).get(0))));
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final Control control = (Control) evt.getSource();
        final String key = control.getKey();
        if ("btnok".equals(key)) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Object ids = formShowParameter.getCustomParam("pkIds");
            // Uses the same first-id rule as `beforeBindData`, wrapped in a one-element list under
            // the `ids` key for the removal form.
            long id = Long.parseLong(String.valueOf(((List<Object>) ids).get(0)));
            Map<String, Object> paramMap=new HashMap<>();
            paramMap.put("ids", Lists.newArrayList(id));
            FormShowParameter fsp = BlacklistUtils.showFormParam(ShowType.Modal, "hpfs_rmblacklist", paramMap, "");
            // The removal form is opened on the parent view, not on this dialog, because this
            // dialog closes right after. It reuses the close callback this dialog was opened with.
            BlacklistUtils.showForm(fsp,this.getView().getParentView(), formShowParameter.getCloseCallBack());
            // Pushes the parent's pending show-form action to the client before this view closes.
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        }
    }
}
