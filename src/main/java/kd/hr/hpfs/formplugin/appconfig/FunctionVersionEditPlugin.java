/*
 * Ties the "layoutentity" column of the "entryentity" grid to whether "entityobject" holds a
 * value. When data is bound, and whenever entityobject changes, setLayoutEntityEditable enables or
 * disables that column in every existing row. Clearing entityobject first blanks layoutentity in
 * every row. The F7 picker for layoutentity is cancelled while no business object is chosen, and
 * otherwise lists only the business object and its related forms.
 * afterDoOperation moves the view to view status after a successful save and to edit status after
 * modify.
 */
package kd.hr.hpfs.formplugin.appconfig;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class FunctionVersionEditPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {
    // 业务对象与表单映射关系
    private static final Map<String, Set<String>> RELATED_FORM_MAP = ImmutableMap.of(
            "1X1DEJ7BT3VY", ImmutableSet.of("2+6IENGJ5I/B", "248QHXB995T8"),
            "2VJCJB1E+3+J", ImmutableSet.of("3K8Q2W+=ZBXH")
    );

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is attached only when the control is found; without it beforeF7Select is
        // never called for this field.
        BasedataEdit layoutF7 = getControl("layoutentity");
        if (layoutF7 != null) {
            layoutF7.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 页面加载时设置行编辑状态
        setLayoutEntityEditable();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();

        if ("entityobject".equals(key)) {
            // 监听业务对象变化
            Object newValue = e.getChangeSet()[0].getNewValue();
            if (newValue == null) {
                // 清空业务对象时，清空行数据
                clearEntryLayoutEntity();
            }
            // Runs for every change, including a clear, so the rows are re-enabled or disabled to
            // match the new value.
            setLayoutEntityEditable();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();

        if ("layoutentity".equals(key)) {
            // 获取当前业务对象
            DynamicObject entityObject = (DynamicObject) getModel().getValue("entityobject");
            // Cancelling keeps the picker closed while no business object is chosen, which matches
            // the disabled rows.
            if (entityObject == null) {
                e.setCancel(true);
                return;
            }

            // 获取业务对象ID
            String entityId = entityObject.getString("dentityid");
            // 获取关联表单集合（包含业务对象本身）
            Set<String> entitySet = RELATED_FORM_MAP.getOrDefault(entityId, Sets.newHashSet());
            HashSet<String> entityParamSet = Sets.newHashSet(entitySet);
            entityParamSet.add(entityId);
            e.addCustomQFilter(new QFilter("id", "in", entityParamSet));
        }
    }

    // 操作后
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        // 保存成功后切换为查看状态
        if("save".equals(operateKey)){
            // A null or failed result leaves the status unchanged, so the user stays in edit mode
            // and can save again.
            if(e.getOperationResult() == null || !e.getOperationResult().isSuccess()){
                return;
            }
            this.getView().setStatus(OperationStatus.VIEW);
            // 判断当前操作为修改后当前页面在修改状态
        } else if("modify".equals(operateKey)){
            this.getView().setStatus(OperationStatus.EDIT);
        }
    }


    /**
     * 设置行编辑状态
     * 未选业务对象时所有行不可编辑，选了才可编辑
     */
    private void setLayoutEntityEditable() {
        // 获取业务对象是否已选
        DynamicObject entityObject = (DynamicObject) getModel().getValue("entityobject");
        // For example, with entityobject empty and 3 rows, setEnable(false, i, "layoutentity")
        // runs for i = 0, 1 and 2.
        boolean editable = (entityObject != null);

        // 获取分录行数
        int rowCount = getModel().getEntryRowCount("entryentity");

        // 设置所有行的编辑状态
        for (int i = 0; i < rowCount; i++) {
            getView().setEnable(editable, i, "layoutentity");
        }
    }

    /**
     * 清空分录中的布局实体字段
     */
    private void clearEntryLayoutEntity() {
        int rowCount = getModel().getEntryRowCount("entryentity");
        // With no rows there is nothing to clear, so the init block and the view refresh are
        // skipped.
        if (rowCount == 0) {
            return;
        }

        // Values are written between beginInit and endInit, and the grid is then refreshed
        // explicitly with updateView so that the cleared cells show.
        getModel().beginInit();
        for (int i = 0; i < rowCount; i++) {
            getModel().setValue("layoutentity", null, i);
        }
        getModel().endInit();

        getView().updateView("entryentity");
    }
}
