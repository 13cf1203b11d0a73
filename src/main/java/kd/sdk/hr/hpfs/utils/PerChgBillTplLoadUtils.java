/*
 * Fills a change-bill form from an employee or a job record (hrpi_empposorgrel). The three public
 * entry points resolve the employee and the job record and hand them to load. load copies
 * same-named fields into the header's bb_/ba_ sections, rebuilds the entry_b_emppos and
 * entry_a_emppos rows from the employee's other current non-primary job records, and then sets the
 * superiors. A page cache key holding "false" stops the matching section from being reloaded. All
 * copying happens between beginInit and endInit; the header superiors are set afterwards.
 */
package kd.sdk.hr.hpfs.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hpfs.business.internal.Repository.AssignmentRepository;
import kd.sdk.hr.hpfs.business.internal.Repository.EmployeeRepository;

/**
 * 变动单模板数据加载
 */
public final class PerChgBillTplLoadUtils {

    private static final Log LOG = LogFactory.getLog(PerChgBillTplLoadUtils.class);

    private static final String EMPLOYEE = "hrpi_employee";

    private static final String EMP_POS_ORG_REL = "hrpi_empposorgrel";

    /**
     * 页面缓存中值为"false"的标识对应的分组不重新加载
     */
    private static final String NOT_RELOAD = "false";

    private PerChgBillTplLoadUtils() {
    }

    /**
     * 以前缀开头的分录标识
     */
    public static List<String> getEntryList(DataEntityPropertyCollection properties, String prefix) {
        // Keeps entry properties, minus multi-basedata ones, whose names start with prefix, in
        // property order.
        return properties.stream()
                .filter(prop -> prop instanceof EntryProp && !(prop instanceof MulBasedataProp) && prop.getName().startsWith(prefix))
                .map(IMetadata::getName).collect(Collectors.toList());
    }

    /**
     * 按员工加载：人员信息、主任职经历、当前生效的主任职信息、附加任职，再编制上级
     */
    public static void changeEmployee(DynamicObject bill, IFormView view, DynamicObject employee) {
        // Reloads the employee by key, so a partly loaded object is enough as input; a missing
        // employee is logged and nothing changes.
        DynamicObject employeeDy = new HRBaseServiceHelper(EMPLOYEE).loadSingle(employee.getPkValue());
        if (employeeDy == null) {
            LOG.warn("PerChgBillTplLoadUtils.changeEmployee-employee not found, id={}", employee.getPkValue());
            return;
        }
        // The current, active primary job record. It may be null, and then the bb_po_/ba_po_
        // sections are left untouched. Assignment id 0 makes load look up the primary assignment.
        DynamicObject jobRecord = new HRBaseServiceHelper(EMP_POS_ORG_REL).loadDynamicObject(new QFilter[]{
                new QFilter("employee", "=", employeeDy.getPkValue()), new QFilter("isprimary", "=", "1"),
                new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
        load(bill, view, employeeDy, jobRecord, 0L);
    }

    /**
     * 按任职信息加载：员工取任职信息的员工，任职信息分组取该任职信息
     */
    public static void changeEmpposorgrel(DynamicObject bill, IFormView view, DynamicObject jobRecord) {
        DynamicObject jobRecordDy = new HRBaseServiceHelper(EMP_POS_ORG_REL).loadSingle(jobRecord.getPkValue());
        // A missing job record or a missing employee is logged and ends the call.
        DynamicObject employeeDy = jobRecordDy == null ? null
                : new HRBaseServiceHelper(EMPLOYEE).loadSingle(jobRecordDy.getLong("employee.id"));
        if (employeeDy == null) {
            LOG.warn("PerChgBillTplLoadUtils.changeEmpposorgrel-job record or employee not found, id={}", jobRecord.getPkValue());
            return;
        }
        // The job record's own assignment drives the assignment sections; if its id is 0, load
        // falls back to the primary one.
        load(bill, view, employeeDy, jobRecordDy, jobRecordDy.getLong("assignment.id"));
    }

    /**
     * 异动单：任职信息属于当前员工（或未选员工）时按任职信息加载，否则按员工加载
     */
    public static void handleEmpposorOfHdm(DynamicObject bill, IFormView view) {
        DynamicObject jobRecord = bill.getDynamicObject("bb_po_tid");
        long employeeId = bill.getLong("bb_em_tid.id");
        // For example, if bb_po_tid belongs to employee 100, a bb_em_tid of 100 or empty loads by
        // job record, while a bb_em_tid of 200 loads employee 200 instead. With neither field set,
        // nothing happens.
        if (jobRecord != null && (employeeId == 0L || employeeId == jobRecord.getLong("employee.id"))) {
            changeEmpposorgrel(bill, view, jobRecord);
            return;
        }
        DynamicObject employee = bill.getDynamicObject("bb_em_tid");
        if (employee != null) {
            changeEmployee(bill, view, employee);
        }
    }

    /**
     * 单据头上级：bb_(变动前)或ba_(变动后)
     */
    public static void setBillSuperior(DynamicObject bill, IFormView view, boolean isBefore) {
        String prefix = isBefore ? "bb_" : "ba_";
        // The default and the current superior both get the same value, which is null when the
        // section has no admin org or no leader is found.
        Long superior = querySuperior(bill, bill.getDynamicObject(prefix + "po_adminorg"), bill.getLong(prefix + "po_tid.id"));
        view.getModel().setValue(prefix + "su_defsuperior", superior);
        view.getModel().setValue(prefix + "su_superior", superior);
    }

    /**
     * 分录行上级：entry_b_emppos的b_字段或entry_a_emppos的a_字段
     */
    public static void setEntrySuperior(DynamicObject bill, IFormView view, boolean isBefore, int row) {
        String prefix = isBefore ? "b_" : "a_";
        List<DynamicObject> rows = bill.getDynamicObjectCollection(isBefore ? "entry_b_emppos" : "entry_a_emppos");
        // Out-of-range rows are ignored.
        if (row < 0 || row >= rows.size()) {
            return;
        }
        DynamicObject rowDy = rows.get(row);
        Long superior = querySuperior(bill, rowDy.getDynamicObject(prefix + "po_adminorg"), rowDy.getLong(prefix + "po_tid.id"));
        view.getModel().setValue(prefix + "su_defsuperior", superior, row);
        view.getModel().setValue(prefix + "su_superior", superior, row);
    }

    private static void load(DynamicObject bill, IFormView view, DynamicObject employee, DynamicObject jobRecord,
                             long assignmentId) {
        // 0 means no assignment was given: use the employee's current primary assignment, or none
        // if there is none.
        if (assignmentId == 0L) {
            DynamicObject primary = EmployeeRepository.queryPrimaryAssignmentByEmployeeId(employee.getLong("id"));
            assignmentId = primary == null ? 0L : primary.getLong("id");
        }
        DynamicObject assignment = assignmentId == 0L ? null : AssignmentRepository.queryById(assignmentId);
        IPageCache pageCache = view.getPageCache();
        // A missing cache key reads as null, which is not "false", so sections reload by default.
        boolean before = !NOT_RELOAD.equals(pageCache.get("is_reload_before_emp_pos_org_rel"));
        boolean after = !NOT_RELOAD.equals(pageCache.get("is_reload_after_emp_pos_org_rel"));
        IDataModel model = view.getModel();
        // 初始化模式下赋值，不触发值改变事件
        model.beginInit();
        try {
            model.setValue("bb_em_tid", employee);
            // bb_em_ always overwrites. ba_em_ keeps filled values only when before is false, that
            // is, when the before job record is not reloaded.
            loadSection(model, bill, "bb_em_", employee);
            // 切换业务场景时保留变动后已有值（如编辑过的姓名）
            loadSection(model, bill.getDataEntityType().getProperties(), "ba_em_", employee, !before, -1);
            // Each assignment section reloads under its own cache key, independently of before and
            // after.
            if (!NOT_RELOAD.equals(pageCache.get("is_reload_before_assignment"))) {
                loadSection(model, bill, "bb_a_", assignment);
            }
            if (!NOT_RELOAD.equals(pageCache.get("is_reload_after_assignment"))) {
                loadSection(model, bill, "ba_a_", assignment);
            }
            if (before) {
                loadSection(model, bill, "bb_po_", jobRecord);
            }
            if (after) {
                loadSection(model, bill, "ba_po_", jobRecord);
            }
            // 附加任职：员工其他当前生效的非主任职经历
            DynamicObject[] others = new HRBaseServiceHelper(EMP_POS_ORG_REL).loadDynamicObjectArray(new QFilter[]{
                    new QFilter("employee", "=", employee.getPkValue()), new QFilter("isprimary", "=", "0"),
                    new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1"),
                    new QFilter("id", "!=", jobRecord == null ? 0L : jobRecord.getPkValue())});
            // The query excludes the job record just loaded (id != 0 when there is none). The
            // before entry follows the before flag, while the after entry is rebuilt on every
            // load.
            if (before) {
                loadEntry(model, bill, view, true, others);
            }
            loadEntry(model, bill, view, false, others);
        } finally {
            // endInit sits in finally, so the model leaves init mode even when a query throws.
            model.endInit();
        }
        // Refreshes the view with the values set during init. The header superiors are computed
        // after that, outside init mode.
        view.updateView();
        if (before) {
            setBillSuperior(bill, view, true);
        }
        if (after) {
            setBillSuperior(bill, view, false);
        }
    }

    /**
     * 附加任职分录（entry_b_emppos的b_字段或entry_a_emppos的a_字段）：每条任职经历一行，变动类型"0"，再编制行上级
     */
    private static void loadEntry(IDataModel model, DynamicObject bill, IFormView view, boolean isBefore,
                                  DynamicObject[] jobRecords) {
        String entry = isBefore ? "entry_b_emppos" : "entry_a_emppos";
        String prefix = isBefore ? "b_po_" : "a_po_";
        // Existing rows are cleared first, so repeated loads do not pile up rows.
        model.deleteEntryData(entry);
        // Row fields are matched against the entry's item type, not the header.
        DataEntityPropertyCollection rowProps =
                ((EntryProp) bill.getDataEntityType().getProperties().get(entry)).getItemType().getProperties();
        for (DynamicObject jobRecord : jobRecords) {
            int row = model.createNewEntryRow(entry);
            loadSection(model, rowProps, prefix, jobRecord, false, row);
            // chgtype is set here because loadSection never copies chgtype fields.
            model.setValue(prefix + "chgtype", "0", row);
            // Row superiors are set while still in init mode, unlike the header superiors.
            setEntrySuperior(bill, view, isBefore, row);
        }
    }

    /**
     * Header variant: row -1, and values are always overwritten.
     */
    private static void loadSection(IDataModel model, DynamicObject bill, String prefix, DynamicObject source) {
        loadSection(model, bill.getDataEntityType().getProperties(), prefix, source, false, -1);
    }

    /**
     * 字段<前缀><字段>取来源的同名字段，<前缀>tid取来源本身；变动类型和_id镜像字段不复制，
     * 基础资料字段的bo字段取其boid；keepFilled时已有值的字段不覆盖；row为分录行，单据头为-1
     */
    private static void loadSection(IDataModel model, DataEntityPropertyCollection billProps, String prefix,
                                    DynamicObject source, boolean keepFilled, int row) {
        // A null source leaves every field as it is.
        if (source == null) {
            return;
        }
        DataEntityPropertyCollection sourceProps = source.getDataEntityType().getProperties();
        for (IDataEntityProperty prop : billProps) {
            String name = prop.getName();
            if (!name.startsWith(prefix) || prop instanceof EntryProp) {
                continue;
            }
            // With keepFilled, a non-null value with non-empty text is kept; an empty string
            // counts as unfilled.
            Object held = keepFilled ? model.getValue(name, row) : null;
            if (held != null && !"".equals(held.toString())) {
                continue;
            }
            // For example, prefix bb_po_ and field bb_po_adminorg read adminorg from the source,
            // while bb_po_tid takes the source object itself.
            String sourceField = name.substring(prefix.length());
            Object value;
            if ("tid".equals(sourceField)) {
                value = source;
            } else if (sourceField.endsWith("chgtype") || sourceField.endsWith("_id")
                    || !sourceProps.containsKey(sourceField) || sourceProps.get(sourceField) instanceof EntryProp) {
                // Fields ending in chgtype or _id, fields the source lacks, and source entries are
                // not copied.
                continue;
            } else {
                value = source.get(sourceField);
            }
            model.setValue(name, value, row);
            // A companion <field>bo field gets the value's boid when the value is basedata with a
            // boid property, and null otherwise; for example, bb_po_adminorg fills
            // bb_po_adminorgbo.
            if (billProps.containsKey(name + "bo")) {
                model.setValue(name + "bo", value instanceof DynamicObject
                        && ((DynamicObject) value).getDataEntityType().getProperties().containsKey("boid")
                        ? ((DynamicObject) value).getLong("boid") : null, row);
            }
        }
    }

    /**
     * 同一行政组织下，其他当前主任职且岗位为负责人岗位的任职信息的员工
     */
    private static Long querySuperior(DynamicObject bill, DynamicObject adminOrg, long ownJobRecordId) {
        if (adminOrg == null) {
            return null;
        }
        QFilter filter = new QFilter("adminorg", "=", adminOrg.getPkValue());
        // Excludes the caller's own job record and the employee in bb_em_tid, for both the before
        // and after sides, so no one is chosen as their own superior.
        filter.and(new QFilter("isprimary", "=", "1")).and(new QFilter("iscurrentversion", "=", "1"))
                .and(new QFilter("position.isleader", "=", "1")).and(new QFilter("id", "!=", ownJobRecordId))
                .and(new QFilter("employee", "!=", bill.getLong("bb_em_tid.id")));
        DynamicObject leader = RepositoryUtils.queryDynamicObject(EMP_POS_ORG_REL, "employee", new QFilter[]{filter});
        // Returns the leader's employee id, or null when nothing matches.
        return leader == null ? null : leader.getLong("employee.id");
    }
}
