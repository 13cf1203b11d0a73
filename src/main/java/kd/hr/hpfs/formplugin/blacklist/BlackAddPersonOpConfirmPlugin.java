/*
 * Confirmation dialog shown before people are added to the blacklist. Before binding, it decodes a
 * Base64-serialized set of ids from the `persons` custom parameter and queries their primary job
 * records with `getMainFile`. It fills the `entryentity` grid with one row per record, holding
 * that record's id in `empposrel`. Clicking OK returns `isConfirm=true` to the opening view and
 * closes the dialog.
 */
package kd.hr.hpfs.formplugin.blacklist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;

/**
 * @Description 添加黑名单二次确认-plugin
 */
public final class BlackAddPersonOpConfirmPlugin extends HRDataBaseEdit {

    /**
     * Only this button gets a click listener, so `click` only ever sees this key.
     */
    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String persons= parameter.getCustomParam("persons");

        // A null or empty parameter leaves the grid as bound, and no query runs.
        if(HRStringUtils.isEmpty(persons)){
            return;
        }
        // The cast to Set<Long> is unchecked, so the payload must be a serialized Set of Long
        // values.
        Set<Long> onBoardPersonSet = SerializationUtils.deSerializeFromBase64(persons);
        DynamicObject[] mainFiles = getMainFile(new ArrayList<>(onBoardPersonSet));
        // If no matching record exists, the grid keeps its bound rows.
        if(HRArrayUtils.isNotEmpty(mainFiles)){
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            // Existing rows are removed first so that rebinding does not append duplicates. The
            // bulk insert sits between `beginInit` and `endInit`, so the rows are created as
            // initial data rather than as user edits.
            this.getModel().deleteEntryData("entryentity");
            model.beginInit();
            TableValueSetter setter = new TableValueSetter();
            setter.addField("empposrel");
            // Each returned record becomes one row, with its id in the `empposrel` column; record
            // order gives row order.
            Arrays.stream(mainFiles).forEach(d -> setter.addRow(d.getLong("id")));
            model.batchCreateNewEntryRow("entryentity", setter);
            model.endInit();
            // The model changed in init mode, so the grid is refreshed explicitly to show the new
            // rows.
            this.getView().updateView("entryentity");
        }
    }

    // 查询人员当前版本、生效中的主任职记录
    public static DynamicObject[] getMainFile(List<Long> personIds){
        // All five filters are ANDed: employee in the given ids, primary record, business status
        // 1, current version, and the shared data-status filter. For example, an employee with a
        // current and an older version of the same primary record yields only the current one.
        HRBaseServiceHelper empPosOrgRelHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        QFilter primaryStatusQf = new QFilter("isprimary", "=", "1");
        //人员
        QFilter empQf = new QFilter("employee", "in", personIds);
        return empPosOrgRelHelper.queryOriginalArray("id,person,employee,cmpemp,depemp,adminorg,position", new QFilter[] {empQf, primaryStatusQf, effectFilter(), currentFilter(), QFilterUtil.getDataStatusFilter()});
    }

    private static QFilter effectFilter() {
        return new QFilter("businessstatus", "=", "1");
    }

    private static QFilter currentFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Any other control key falls through to the default branch and does nothing.
        String controlKey = ((Control) evt.getSource()).getKey();
        switch (controlKey) {
            case BTN_OK:
                Map<String, Boolean> result = new HashMap<>();
                result.put("isConfirm",true);
                // The opener reads `isConfirm` from the returned map; closing the dialog any other
                // way returns nothing.
                this.getView().returnDataToParent(result);
                this.getView().close();
                break;
            default:
                break;
        }
    }

}
