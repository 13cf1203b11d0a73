// Stand-in for the host platform: an open bill list; selection, hyperlinks, packaged cells and import.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.common.validator.ImportValidator;

public class ListView extends View implements IListView {
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();

    ListView(FormShowParameter param, String billFormId) {
        super(param, billFormId);
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    public String getBillFormId() {
        return formId;
    }

    public void select(Object... pks) {
        selected.clear();
        Arrays.stream(pks).forEach(pk -> selected.add(new ListSelectedRow(pk)));
    }

    /** clicks a hyperlink cell, then opens the row's bill */
    public void hyperlink(String field, Object pk) {
        HyperLinkClickArgs args = new HyperLinkClickArgs(this, field, 0);
        fire(p -> ((AbstractListPlugin) p).billListHyperLinkClick(args));
        openBill(pk);
    }

    private void openBill(Object pk) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(formId);
        bill.setPkId(pk);
        bill.setStatus(OperationStatus.EDIT);
        bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        BeforeShowBillFormEvent evt = new BeforeShowBillFormEvent(this, bill);
        fire(p -> ((AbstractListPlugin) p).beforeShowBill(evt));
        showForm(bill);
    }

    @Override
    protected void doOperation(String key, FormOperate op) {
        if ("modify".equals(key) && !selected.isEmpty()) {
            openBill(selected.get(0).getPrimaryKeyValue());
        }
    }

    /** the list's rows: per column the value a plugin formatted, null where none did */
    public List<Map<String, Object>> rows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : Store.load(formId)) {
            Map<String, Object> cells = new LinkedHashMap<>();
            cells.put("id", row.getPkValue());
            for (String column : Meta.list(formId, "columns")) {
                PackageDataEvent evt = new PackageDataEvent(new ColumnDesc(column), row);
                fire(p -> ((AbstractListPlugin) p).packageData(evt));
                cells.put(column, evt.getFormatValue());
            }
            rows.add(cells);
        }
        return rows;
    }

    /** imports rows into the bill: validators drop bad rows with their messages, the rest are saved */
    public List<String> importRows(List<Map<String, Object>> rows) {
        BeforeInitValidatorEventArgs init = new BeforeInitValidatorEventArgs();
        fire(p -> {
            if (p instanceof HRImportPlugin) {
                ((HRImportPlugin) p).beforeInitValidator(init);
            }
        });
        List<String> messages = new ArrayList<>();
        List<DynamicObject> accepted = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject dy = new DynamicObject(Meta.type(formId));
            rows.get(i).forEach(dy::set);
            String message = null;
            for (ImportValidator validator : init.getValidators().values()) {
                message = message == null ? validator.validate(dy) : message;
            }
            if (message == null) {
                accepted.add(dy);
            } else {
                messages.add("row " + (i + 1) + ": " + message);
            }
        }
        DynamicObject[] objects = accepted.toArray(new DynamicObject[0]);
        fire(p -> {
            if (p instanceof HRImportPlugin) {
                ((HRImportPlugin) p).beforeCallOperation(new BeforeCallOperationEventArgs(objects));
            }
        });
        Store.save(objects);
        fire(p -> {
            if (p instanceof HRImportPlugin) {
                ((HRImportPlugin) p).afterCallOperation(new AfterCallOperationEventArgs(objects));
            }
        });
        return messages;
    }
}
