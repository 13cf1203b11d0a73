/*
 * Keeps a change bill's before/after change-type codes in step with its employee and action type.
 * These are bb_em_chgtype and ba_em_chgtype for the person and bb_a_chgtype and ba_a_chgtype for
 * the assignment. The createnewpersoninfo and createnewassign flags choose the codes, both on data
 * binding and on each employee or action type edit. A change to bb_em_chgtype reloads employee
 * data through PerChgBillTplLoadUtils.changeEmployee, and the effective date is mirrored into
 * ba_e_entrydate. setAAssignment copies an employee's primary assignment into the bill's ba_a_
 * fields.
 */
package kd.hr.hpfs.formplugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hpfs.business.internal.Repository.AssignmentRepository;
import kd.sdk.hr.hpfs.business.internal.Repository.EmployeeRepository;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

/**
 * 异动单编辑插件
 */
public final class PerChgHomBillTplEdit extends AbstractBillPlugIn {
    private static final Log LOG = LogFactory.getLog(PerChgHomBillTplEdit.class);

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        IDataModel dataModel = this.getModel();
        switch (propName) {
            case "bb_em_tid":
                Object[] changeSet = args.getChangeSet();
                if (changeSet != null && changeSet.length != 0) {
                    DynamicObject dyEm = (DynamicObject) args.getChangeSet()[0].getNewValue();
                    // Only the employee changed here, so the action type is read from the model.
                    setEmployeeChgType(dyEm, (DynamicObject) dataModel.getValue("affaction"));
                } else {
                    LOG.warn("PerChgHomBillTplEdit.BB_A_CHGTYPE---changeSet is empty");
                }
                break;
            case "affaction":
                // The employee comes from the model and the action type from the event. With no
                // employee selected, the new-person defaults are written.
                setAssAndEmployeeChgType((DynamicObject) dataModel.getValue("bb_em_tid")
                        , (DynamicObject) args.getChangeSet()[0].getNewValue());
				break;
            case "bb_em_chgtype":
                DynamicObject mainBillDy = dataModel.getDataEntity();
                DynamicObject employee = mainBillDy.getDynamicObject("bb_em_tid");
                // Without an employee there is nothing to reload, so the event ends after an info
                // log carrying the bill's primary key.
                if (employee == null) {
                    LOG.info("PerChgHomBillTplEdit.BB_EM_CHGTYPE---emDy is empty, mainBillDy={}", mainBillDy.getPkValue());
                    return;
                }
				PerChgBillTplLoadUtils.changeEmployee(mainBillDy, this.getView(), employee);
                break;
            case "b_effectivedate":
                // The entry date follows the effective date on each change, replacing any value
                // entered before.
                dataModel.setValue("ba_e_entrydate", dataModel.getValue("b_effectivedate"));
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 根据人员和行为类型初始化变动类型
        DynamicObject employee = (DynamicObject) getModel().getValue("bb_em_tid");
        DynamicObject action = (DynamicObject) getModel().getValue("affaction");
        setAssAndEmployeeChgType(employee, action);
    }

    /**
     * 人员信息的同步状态
     * @param employee 员工信息
     * @param action 行为类型
     */
    private void setEmployeeChgType(DynamicObject employee, DynamicObject action){
        // Nothing is written unless both are set. For example, createnewpersoninfo true and
        // createnewassign false gives bb_em_chgtype "0", ba_em_chgtype "2", bb_a_chgtype "3" and
        // ba_a_chgtype "0".
        if (null != employee && null != action) {
            if (action.getBoolean("createnewpersoninfo")) {
                getModel().setValue("bb_em_chgtype", "0");
                getModel().setValue("ba_em_chgtype", "2");
            } else {
                getModel().setValue("bb_em_chgtype", "3");
                getModel().setValue("ba_em_chgtype", "0");
            }
            // 任职经历
            if (action.getBoolean("createnewassign")){
                getModel().setValue("bb_a_chgtype", "0");
                getModel().setValue("ba_a_chgtype", "2");
            }else {
                getModel().setValue("bb_a_chgtype", "3");
                getModel().setValue("ba_a_chgtype", "0");
            }
        }
    }

    /**
     * 同步状态
     * @param employee 员工
     * @param action 行为类型
     */
    private void setAssAndEmployeeChgType(DynamicObject employee, DynamicObject action) {
        // With both present, the flags map exactly as in setEmployeeChgType. With a null action
        // type nothing is written, even when an employee is set.
        if (null != employee && null != action) {
            if (action.getBoolean("createnewpersoninfo")) {
                getModel().setValue("bb_em_chgtype", "0");
                getModel().setValue("ba_em_chgtype", "2");
            } else {
                getModel().setValue("bb_em_chgtype", "3");
                getModel().setValue("ba_em_chgtype", "0");
            }
            // 任职经历
            if (action.getBoolean("createnewassign")){
                getModel().setValue("bb_a_chgtype", "0");
                getModel().setValue("ba_a_chgtype", "2");
            }else {
                getModel().setValue("bb_a_chgtype", "3");
                getModel().setValue("ba_a_chgtype", "0");
            }
        } else if (null == employee && null != action) {
            // 人员发起，如果人员为空，默认新增人员信息和任职经历
            getModel().setValue("ba_em_chgtype", "2");
            // All four codes match the values a true createnewpersoninfo and true createnewassign
            // would give.
            getModel().setValue("ba_a_chgtype", "2");
            getModel().setValue("bb_a_chgtype", "0");
            getModel().setValue("bb_em_chgtype", "0");
        }
    }

    /**
     * 任职经历调整
     *
     * @param mainBillDy 异动单
     * @param empDy      人员
     * @param field      bb_em_tid(人员), bb_po_tid(任职经历)
     */
    private static void setAAssignment(DynamicObject mainBillDy, DynamicObject empDy, String field) {
        // The primary assignment is found by employee id, then loaded again by its id, and only
        // the second result's fields are copied.
        DynamicObject assignment = EmployeeRepository.queryPrimaryAssignmentByEmployeeId(empDy.getLong("id"));
        if (assignment == null) {
            // A missing primary assignment is logged and leaves the bill untouched.
            LOG.warn("Assignment not found");
            return;
        }
        DynamicObject assignmentDy = AssignmentRepository.queryById(assignment.getLong("id"));
        if (assignmentDy != null) {
            LOG.info("Bill: {} employeeId: {} primary assignment: {}.", mainBillDy.getString("billno"),
                    empDy.getLong("id"), assignmentDy.getLong("id"));
            // Identity fields are copied whichever field triggered the call; they are written
            // straight onto the bill entity.
            mainBillDy.set("ba_a_tid", assignmentDy.getLong("id"));
            mainBillDy.set("ba_a_assignnum", assignmentDy.get("number"));
            mainBillDy.set("ba_a_ispriassign", assignmentDy.get("isprimary"));
            mainBillDy.set("ba_a_priassignnum", assignmentDy.get("primaryassignment.number"));
            // Organisation, admin organisation, country and employee group are copied only when
            // the trigger is the employee field.
            if ("bb_em_tid".equals(field)) {
                mainBillDy.set("ba_a_org", assignmentDy.get("org"));

                long manageAdminOrgBoId = assignmentDy.getLong("adminorg.id");
                // The assignment's adminorg id goes to getCurVIdByBoId with a null second
                // argument, and the returned object is stored in ba_a_manageadminorg.
                DynamicObject manageAdminOrg = AdminOrgHrRepository.getInstance().getCurVIdByBoId(manageAdminOrgBoId, null);
                mainBillDy.set("ba_a_manageadminorg", manageAdminOrg);
                mainBillDy.set("ba_a_country", assignmentDy.get("country"));
                mainBillDy.set("ba_a_empgroup", assignmentDy.get("persongroup"));
            }
        }
    }
}
