/*
 * Reacts to edits of the employee (bb_em_tid), assignment (bb_po_tid) and action type (affaction)
 * fields of a change bill. propertyChanged drops empty and no-op events and dispatches by field
 * name. Each handler only checks that a person field and an action type are both filled. It then
 * passes the whole bill and view to PerChgBillTplLoadUtils.handleEmpposorOfHdm to load dependent
 * data.
 */
package kd.hr.hpfs.formplugin;

import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

/**
 * 异动单编辑插件
 */
public final class PerChgHdmBillTplEdit extends AbstractBillPlugIn {
    /**
     * 人员属性变动
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldName = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        // Handlers read only the first change entry, so an event without entries has nothing to
        // act on.
        if (changeSet == null || changeSet.length == 0) {
            return;
        }
        // 忽略新旧值相同的事件触发
        if(Objects.nonNull(changeSet[0].getNewValue())
                && changeSet[0].getNewValue().equals(changeSet[0].getOldValue())){
            return;
        }
        switch (fieldName) {
            case "bb_em_tid":
                changeEmployee(changeSet);
                break;
            case "bb_po_tid":
                changeEmpposorgrel(changeSet);
                break;
            case "affaction":
                changeAffaction(changeSet);
                break;
            default:
                break;
        }
    }

    /**
     * 主职任职经历改变导致变动类型变更
     * @param changeSet 变化值
     */
    private void changeEmpposorgrel(ChangeData[] changeSet){
        DynamicObject empposorgrelDy = (DynamicObject)changeSet[0].getNewValue();
        DynamicObject mainBillDy = this.getModel().getDataEntity();
        DynamicObject affactionDy = mainBillDy.getDynamicObject("affaction");
        // 任职经历和行为类型都不为空时进行加载
        if(Objects.isNull(empposorgrelDy) ||  Objects.isNull(affactionDy)){
            return;
        }
        PerChgBillTplLoadUtils.handleEmpposorOfHdm(mainBillDy, this.getView());
    }
    /**
     * 人员改变导致主业任职经历及任职经历改变等数据变动
     * @param changeSet 变化值
     */
    private void changeEmployee(ChangeData[] changeSet){
        DynamicObject emDy = (DynamicObject)changeSet[0].getNewValue();
        DynamicObject mainBillDy = this.getModel().getDataEntity();
        // 员工和行为类型都不为空时，进行加载
        DynamicObject affactionDy = mainBillDy.getDynamicObject("affaction");
        // Same rule as for the assignment: an empty employee or missing action type means no load.
        if(Objects.isNull(emDy) ||  Objects.isNull(affactionDy)){
            return;
        }
        PerChgBillTplLoadUtils.handleEmpposorOfHdm(mainBillDy, this.getView());
    }

    /**
     * 行为类型改变触发
     * @param changeSet 变化值
     */
    private void changeAffaction(ChangeData[] changeSet){
        DynamicObject affactionDy = (DynamicObject)changeSet[0].getNewValue();
        DynamicObject mainBillDy = this.getModel().getDataEntity();
        // The person field to test follows the form layout. The assignment field is used unless it
        // is absent or hidden while the employee field is shown. If both are hidden, key stays
        // bb_po_tid.
        BasedataEdit empposControl = this.getControl("bb_po_tid");
        BasedataEdit employeeControl = this.getControl("bb_em_tid");
        String key = "bb_po_tid";
        if(empposControl == null ||empposControl.isInvisible()){
            if(employeeControl != null &&!employeeControl.isInvisible()){
                key = "bb_em_tid";
            }
        }
        DynamicObject dy = mainBillDy.getDynamicObject(key);
        // 员工或任职经历、行为类型都不为空时，处理加载
        if(Objects.isNull(dy) ||  Objects.isNull(affactionDy)){
            return;
        }
        PerChgBillTplLoadUtils.handleEmpposorOfHdm(mainBillDy, this.getView());
    }
}
