/*
 * Drives the edit form of a personnel change bill template. Before opening, it refuses a bill
 * whose employee record is missing or flagged deleted. While binding, it hides empty extension
 * panels and can preset an employee for a quick change. When the user edits fields, it clears the
 * bill, reloads it through PerChgBillTplLoadUtils, keeps the "bo" companion fields and default
 * superiors in step, and stamps change-type values on entry rows. It also narrows the lookup
 * lists. The page cache links the steps: "extField" is written in beforeBindData and read when
 * fields are cleared, and the "is_reload_*" flags exist only while changeAffAction reloads the
 * bill.
 */
package kd.hr.hpfs.formplugin;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.common.bean.QuickChangeParamBean;
import kd.sdk.hr.hpfs.business.internal.Repository.FileMapManagerRepository;
import kd.sdk.hr.hpfs.common.constants.PerChgTplConstants;
import kd.sdk.hr.hpfs.common.enums.InitDataSourceEnum;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

/**
 * Registers itself as the before-F7 listener in registerListener, so beforeF7Select receives the
 * lookups of every field in F7_SELECT_SET and of bb_em_tid.
 */
public final class PerChgNewBillTplEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(PerChgNewBillTplEdit.class);

    /**
     * Operation keys are matched with endsWith, so any operation whose key ends with this suffix
     * counts as adding an entry row, both before and after it runs.
     */
    private static final String NEWENTRY = "_newentry";

    /**
     * Key in the NewEntry operation parameters that names the entry which received the new row.
     */
    private static final String ENTRY_ID = "entryId";

    private static final String PAFFACTION = "paffaction";

    /**
     * Field keys whose lookup controls get this plugin as listener; wrapped unmodifiable so the
     * shared static set cannot change at runtime.
     */
    private static final Set<String> F7_SELECT_SET;

    static {
        Set<String> set = new HashSet<>();
        set.add("affaction");
        set.add(PAFFACTION);
        set.add("ba_e_laborreltype");
        set.add("ba_e_laborrelstatus");
        F7_SELECT_SET = Collections.unmodifiableSet(set);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        // The bill's primary key comes from the custom parameter form of the pk id; without a pk
        // or form number the check is skipped and the form opens normally.
        BillShowParameter showParameter = (BillShowParameter) preOpenFormEventArgs.getSource();
        String formId = showParameter.getFormId();
        Long pkId = HRJSONUtils.getLongValOfCustomParam(showParameter.getPkId());
        if (pkId == null || HRStringUtils.isEmpty(formId)) {
            return;
        }
        //判断打开表单的主实体
        String metaId = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        if (HRStringUtils.isEmpty(metaId)) {
            return;
        }
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(metaId, MetaCategory.Form);
        if (formMeta == null) {
            return;
        }
        String entityId = formMeta.getEntityId();
        String entity = MetadataDao.getNumberById(entityId);
        if (HRStringUtils.isEmpty(entity)) {
            return;
        }
        // Loads only the id and the deleted flag of the employee referenced through bb_em_tid,
        // filtered to the single bill row.
        DynamicObject[] dys = BusinessDataServiceHelper.load(entity, "id,bb_em_tid.isdeleted", new QFilter[]{
                new QFilter("id", "=", pkId)
        });
        // Opening is cancelled both when no bill row is found and when the referenced employee is
        // flagged deleted; the message is a localized resource.
        if (dys.length < 1 || dys[0].getBoolean("bb_em_tid.isdeleted")) {
            preOpenFormEventArgs.setCancel(true);
            preOpenFormEventArgs.setCancelMessage(ResManager.loadKDString("操作失败，人员数据已被删除，可能是入职撤回导致，请检查数据。", "PerChgNewBillTplEdit_0", "hr-hpfs-formplugin"));
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        this.getModel().getDataEntityType();
        // Reads the runtime metadata of this view's own form so extension controls and the two
        // extension panels can be inspected.
        String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
        AbstractMetadata abstractMetadata = MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        if (abstractMetadata instanceof FormMetadata) {
            FormMetadata formMetadata = (FormMetadata) abstractMetadata;
            List<ControlAp<?>> items = formMetadata.getItems();
            if (CollectionUtils.isNotEmpty(items)) {
                // Keys of extension controls are stored as JSON under "extField"; clearMainField
                // reads them through getExtField and never resets those fields. If the form has no
                // items, the key is never written and an empty set is used later.
                Set<String> extSet = items.stream().filter(AbstractElement::isExt).map(AbstractElement::getKey).collect(Collectors.toSet());
                // 获取扩展字段
                this.getView().getPageCache().put("extField", SerializationUtils.toJsonString(extSet));
            }

            // The panel n_extinfo_fields stays visible only if at least one direct child of the
            // container with this key is not marked invisible in metadata; for example, three
            // children all marked invisible hide it. Nested children are not checked.
            if( formMetadata.getItem("FNbzgJR332H0GgVACi") instanceof ContainerAp){
                ContainerAp<Container> nExtinfoFieldsAp = (ContainerAp<Container>) formMetadata.getItem("FNbzgJR332H0GgVACi");
                List<ControlAp<?>> visibleFields = nExtinfoFieldsAp.getItems().stream().filter(data -> !data.isInvisible()).collect(Collectors.toList());
                this.getView().setVisible(CollectionUtils.isNotEmpty(visibleFields),"n_extinfo_fields");

            }

            // Same visibility rule for the n_extinfo panel, based on the direct children of the
            // container with this key.
            if( formMetadata.getItem("Hfc3G2IeNkbv0Q81Sp") instanceof ContainerAp){
                ContainerAp<Container> nExtinfoAp = (ContainerAp<Container>) formMetadata.getItem("Hfc3G2IeNkbv0Q81Sp");
                List<ControlAp<?>> visibleItems = nExtinfoAp.getItems().stream().filter(data -> !data.isInvisible()).collect(Collectors.toList());
                this.getView().setVisible(CollectionUtils.isNotEmpty(visibleItems),"n_extinfo");
            }

        }
        // 获取快速变动标识，如果存在，则初始化员工赋值和初始化数据来源
        QuickChangeParamBean quickChangeParamBean = new QuickChangeParamBean(this.getView().getFormShowParameter());
        // For a quick change, the employee and the init data source are preset from the show
        // parameters before the data is bound.
        if (quickChangeParamBean.isQuickChange()) {
            this.getModel().setValue("bb_em_tid", quickChangeParamBean.getEmployeeId());
            this.getModel().setValue("initdatasource", InitDataSourceEnum.QUICK_CHANGE.getValue());
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 为各基础资料字段添加下拉列表过滤事件监听
        for (String number : F7_SELECT_SET) {
            // getControl can return null when the form has no such field, so only existing
            // controls are registered; each control is cast to BasedataEdit.
            BasedataEdit basedataEdit = this.getControl(number);
            if (Objects.nonNull(basedataEdit)) {
                basedataEdit.addBeforeF7SelectListener(this);
            }
        }
        // bb_em_tid is kept outside F7_SELECT_SET and registered separately.
        BasedataEdit emControl = this.getControl("bb_em_tid");
        if (Objects.nonNull(emControl)) {
            emControl.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldName = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        // Only the first change record is used below; an empty or missing change set does nothing.
        if (changeSet == null || changeSet.length == 0) {
            return;
        }
        // A non-null new value equal to the old one is ignored; a null new value always goes on,
        // for example clearing an already empty field still reaches the switch.
        if (Objects.nonNull(changeSet[0].getNewValue()) && changeSet[0].getNewValue().equals(changeSet[0].getOldValue())) {
            return;
        }
        IDataModel dataModel = this.getModel();
        DynamicObject mainBillDy = dataModel.getDataEntity();
        // For header fields the row index from the change record is passed on unchanged; entry
        // handlers use it to address the edited row.
        int rowIndex = changeSet[0].getRowIndex();
        switch (fieldName) {
            // 修改员工
            case "bb_em_tid":
                changeEmployee(changeSet);
                break;
            // 修改人员任职信息
            case "bb_po_tid":
                changeEmpposorgrel(changeSet);
                break;
            // 修改业务场景
            case "affaction":
                changeAffAction(changeSet);
                break;
            // Changes to the primary flag or to either assignment change type recompute the manage
            // admin org and HRBU fields.
            case "ba_po_isprimary":
            case "bb_a_chgtype":
            case "ba_a_chgtype":
                this.setBeforeOrgAndManageAdminOrg();
                break;
            // Manage admin org fields only need their "bo" companion refreshed.
            case "empmanageadminorg":
            case "bb_a_manageadminorg":
            case "ba_a_manageadminorg":
                this.setBOValue(dataModel, fieldName, rowIndex);
                break;
            // 编制默认上级
            case "bb_po_adminorg":
            // Before-change org or position: refresh the "bo" companion, then rebuild the bill's
            // before-change superiors.
            case "bb_po_position":
                this.setBOValue(dataModel, fieldName, rowIndex);
                this.handleBillSuperior(true);
                break;
            // The after-change org also feeds setBeforeOrgAndManageAdminOrg, so the manage org is
            // recomputed after the superiors.
            case "ba_po_adminorg":
                this.setBOValue(dataModel, fieldName, rowIndex);
                this.handleBillSuperior(false);
                // 当业务行政组织改变时，重新设置管理行政组织
                this.setBeforeOrgAndManageAdminOrg();
                break;
            case "ba_po_position":
                this.setBOValue(dataModel, fieldName, rowIndex);
                this.handleBillSuperior(false);
                LOG.info("####PerChgTplEdit.propertyChanged-BA_PO_POSITION,position_id:{},position_isleader:{}",
                        mainBillDy.get("ba_po_position.id"), mainBillDy.get("ba_po_position.isleader"));
                break;
            // Entry-row org or position on the before side; superiors are rebuilt only for the
            // edited row.
            case "b_po_adminorg":
            case "b_po_position":
                this.setBOValue(dataModel, fieldName, rowIndex);
                this.handleEntrySuperior(rowIndex, true);
                break;
            case "a_po_adminorg":
            case "a_po_position":
                this.setBOValue(dataModel, fieldName, rowIndex);
                this.handleEntrySuperior(rowIndex, false);
                break;
            // Job fields have no "bo" companion and only trigger the superior rebuild.
            case "bb_po_job":
                this.handleBillSuperior(true);
                break;
            case "ba_po_job":
                this.handleBillSuperior(false);
                break;
            case "b_po_job":
                this.handleEntrySuperior(rowIndex, true);
                break;
            case "a_po_job":
                this.handleEntrySuperior(rowIndex, false);
                break;
            default:
                // Any other field may mark its entry row as changed; see changeDefault.
                this.changeDefault(args);
                break;
        }
    }

    /**
     * Writes the "boid" of the selected base data into the field named by appending "bo", at the
     * same row, or null when the lookup is cleared; for example, bb_po_adminorg fills
     * bb_po_adminorgbo.
     */
    private void setBOValue(IDataModel dataModel, String fieldName, int rowIndex) {
        dataModel.setValue(fieldName + "bo", Optional.ofNullable((DynamicObject) dataModel.getValue(fieldName, rowIndex))
                .map(dy -> dy.getLong("boid")).orElse(null), rowIndex);
    }

    /**
     * Header version for the bb_ or ba_ prefix. Both superior fields are cleared first so a stale
     * superior never survives an org, position or job change. Recomputation needs an admin org
     * plus a position or a job: with org set, no position and a job set it recomputes; with no org
     * the superiors stay empty.
     */
    private void handleBillSuperior(boolean isBefore) {
        String prefix = isBefore ? "bb_" : "ba_";
        IDataModel dataModel = this.getModel();
        dataModel.setValue(prefix + "su_defsuperior", null);
        dataModel.setValue(prefix + "su_superior", null);
        Object adminOrg = dataModel.getValue(prefix + "po_adminorg");
        Object position = dataModel.getValue(prefix + "po_position");
        Object job = dataModel.getValue(prefix + "po_job");
        if (adminOrg == null || (position == null && job == null)) {
            return;
        }
        // 编制默认上级
        PerChgBillTplLoadUtils.setBillSuperior(this.getModel().getDataEntity(), this.getView(), isBefore);
    }

    /**
     * Row-level version with b_ or a_ prefixes; the superiors of the given row are cleared and
     * then rebuilt under the same org and position-or-job rule.
     */
    private void handleEntrySuperior(int rowIndex, boolean isBefore) {
        String prefix = isBefore ? "b_" : "a_";
        IDataModel dataModel = this.getModel();
        dataModel.setValue(prefix + "su_defsuperior", null, rowIndex);
        dataModel.setValue(prefix + "su_superior", null, rowIndex);
        Object adminOrg = dataModel.getValue(prefix + "po_adminorg", rowIndex);
        Object position = dataModel.getValue(prefix + "po_position", rowIndex);
        Object job = dataModel.getValue(prefix + "po_job", rowIndex);
        if (adminOrg == null || (position == null && job == null)) {
            return;
        }
        // 分录行默认上级
        PerChgBillTplLoadUtils.setEntrySuperior(this.getModel().getDataEntity(), this.getView(), isBefore, rowIndex);
    }

    /**
     * Derives bb_a_manageadminorg, bb_a_org and possibly ba_a_manageadminorg and ba_a_org from the
     * after-change admin org. With no after-change org it logs a warning and leaves all four
     * fields untouched.
     */
    private void setBeforeOrgAndManageAdminOrg() {
        DynamicObject baPoAdminOrg = (DynamicObject) this.getModel().getValue("ba_po_adminorg");
        if (baPoAdminOrg == null) {
            LOG.warn("baPoAdminOrg is null");
            return;
        }
        boolean baPoIsPrimary = (boolean) this.getModel().getValue("ba_po_isprimary");
        String bbAChgType = (String) this.getModel().getValue("bb_a_chgtype");
        String baAChgType = (String) this.getModel().getValue("ba_a_chgtype");
        long baPoAdminOrgBoId = baPoAdminOrg.getLong("boid");
        LOG.info("baPoAdminOrgBoId:{},baPoIsPrimary:{},bbAChgType:{},baAChgType:{}",
                baPoAdminOrgBoId, baPoIsPrimary, bbAChgType, baAChgType);

        // 变动后为主任职且变动前任职经历变动类型为"3"时，管理行政组织取变动后的行政组织
        if (baPoIsPrimary && (HRStringUtils.isEmpty(baAChgType) || HRStringUtils.equals("0", baAChgType))
                && HRStringUtils.equals("3", bbAChgType)) {
            // Example: primary true, ba_a_chgtype "0", bb_a_chgtype "3" gives the after-change org
            // as manage org and its HRBU; any other combination falls to the else branch.
            this.getModel().setValue("bb_a_manageadminorg", baPoAdminOrg);
            this.getModel().setValue("bb_a_org", this.getDefaultAdminOrgFromManageOrgStrategy(baPoAdminOrgBoId));
        } else {
            // 其他情况下，管理行政组织取变动前的行政组织
            DynamicObject bbPoAdminOrg = (DynamicObject) this.getModel().getValue("bb_po_adminorg");
            // If the before-change org is also empty, neither bb_a field is changed in this
            // branch.
            if (bbPoAdminOrg != null) {
                this.getModel().setValue("bb_a_manageadminorg", bbPoAdminOrg);
                long bbPoAdminOrgBoId = bbPoAdminOrg.getLong("boid");
                this.getModel().setValue("bb_a_org", this.getDefaultAdminOrgFromManageOrgStrategy(bbPoAdminOrgBoId));
            }
        }

        // 变动后为主任职且变动后任职经历变动类型为"2"
        if (baPoIsPrimary && HRStringUtils.equals(baAChgType, "2")) {
            this.getModel().setValue("ba_a_manageadminorg", baPoAdminOrg);
            this.getModel().setValue("ba_a_org", this.getDefaultAdminOrgFromManageOrgStrategy(baPoAdminOrgBoId));
        }

    }

    /**
     * 根据管理人员策略获取行政组织对应的默认HRBU
     */
    private DynamicObject getDefaultAdminOrgFromManageOrgStrategy(long orgId) {
        long businessField = 1010;
        // Remote call to the hrcs service IHRCSStrategyService.getHrbuFromManageEmpStrategy with
        // the org id and fixed other arguments; only the "hrbu" entry of the returned map is used,
        // and it is null when that entry is absent.
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSStrategyService", "getHrbuFromManageEmpStrategy",
                new Object[]{orgId, 0L, businessField, 0L});
        LOG.info("Got default adminOrg :{} from HrbuFromManageEmpStrategy with orgId: {}.", result, orgId);
        return (DynamicObject) result.get("hrbu");
    }

    private void changeDefault(PropertyChangedArgs args) {
        String fieldName = args.getProperty().getName();
        ChangeData changeData = args.getChangeSet()[0];
        int entryCurrentRowIndex = changeData.getRowIndex();
        // The entity type name of the changed data identifies the entry it belongs to; header
        // fields and edits of a *_chgtype field are skipped, since editing the change type itself
        // would otherwise reset it to "3" at once.
        String entryId = changeData.getDataEntity().getDynamicObjectType().getName();
        if (!entryId.startsWith("entry_") || fieldName.endsWith("_chgtype")) {
            return;
        }

        // The view is refreshed only when setChgType actually wrote a value.
        if (!setChgType(entryCurrentRowIndex, entryId, "3")) {
            return;
        }
        this.getView().updateView(entryId);
    }

    /**
     * Uses the first property ending in "_chgtype" in property collection order. Returns false for
     * a missing row, an entry without such a property, an unchanged value, or a request for "3" on
     * a row holding "2". Example: a row holding "0" edited by the user becomes "3" and returns
     * true; a row holding "2" stays "2".
     */
    private boolean setChgType(int entryCurrentRowIndex, String entryId, String chgType) {
        DynamicObject entryEntityDy = this.getModel().getEntryRowEntity(entryId, entryCurrentRowIndex);
        if (Objects.isNull(entryEntityDy)) {
            return false;
        }
        DataEntityPropertyCollection entryEntityProperties = entryEntityDy.getDataEntityType().getProperties();
        List<String> chgTypeList = entryEntityProperties.stream().filter(data -> data.getName().endsWith("_chgtype"))
                .map(IMetadata::getName).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(chgTypeList)) {
            return false;
        }
        String chgTypeKey = chgTypeList.get(0);
        String oldValue = entryEntityDy.getString(chgTypeKey);
        // 原变动标识为新增时，变动标识不变
        if (chgType.equals(oldValue) || ("3".equals(chgType) && "2".equals(entryEntityDy.get(chgTypeKey)))) {
            return false;
        }
        // Written on the row object with set rather than through the model, so no property-changed
        // event fires and callers refresh the entry view themselves.
        entryEntityDy.set(chgTypeKey, chgType);
        return true;
    }

    private void changeAffAction(ChangeData[] changeSet) {
        DynamicObject affActionDy = (DynamicObject) changeSet[0].getNewValue();
        DynamicObject mainBillDy = this.getModel().getDataEntity();
        BasedataEdit empPosControl = this.getControl("bb_po_tid");
        BasedataEdit employeeControl = this.getControl("bb_em_tid");
        String key = "bb_po_tid";
        // The employee-position field bb_po_tid anchors the reload unless its control is missing
        // or hidden while the employee control exists and is visible. Example: a hidden bb_po_tid
        // and a visible bb_em_tid reload by employee.
        if ((empPosControl == null || empPosControl.isInvisible()) && !(employeeControl == null || employeeControl.isInvisible())) {
            key = "bb_em_tid";
        }
        DynamicObject dy = mainBillDy.getDynamicObject(key);
        // Without an anchor value or with the action cleared, nothing is cleared or reloaded.
        if (Objects.isNull(dy) || Objects.isNull(affActionDy)) {
            return;
        }

        IFormView formView = this.getView();
        IPageCache pageCache = formView.getPageCache();

        // The anchor field is always excluded from clearing so the reload below still has its
        // source.
        Set<String> excludedFieldPrefixSet = Sets.newHashSet(key);
        Object oldValue = changeSet[0].getOldValue();
        Set<String> excludedEntrySet = new HashSet<>(16);
        // 编辑人员，切换业务场景
        if (oldValue != null) {

            // 人员姓名字段
            excludedFieldPrefixSet.add("ba_em_name");
            // 原任职经历
            excludedFieldPrefixSet.add("bb_a_");
            // 原任职信息
            excludedFieldPrefixSet.add("bb_po_");
            // 原任职上级
            excludedFieldPrefixSet.add("bb_su_");
            // 人员原工作经历
            excludedFieldPrefixSet.add("bb_e_");
            // 人员工作经历
            excludedFieldPrefixSet.add("ba_e_");
            // 变动前的附加任职
            excludedEntrySet.add("entry_b_emppos");

            // These "false" flags stay in the page cache only while clearData and the reload below
            // run; they are removed at the end of this method.
            pageCache.put("is_reload_before_assignment", "false");
            LOG.info("Set page cache is_reload_before_assignment is false.key is :{}.", key);
            pageCache.put("is_reload_before_emp_pos_org_rel", "false");
            LOG.info("Set page cache is_reload_before_emp_pos_org_rel is false.key is :{}.", key);

            String aAssignmentChgType = mainBillDy.getString("ba_a_chgtype");
            boolean createNewAssign = affActionDy.getBoolean("createnewassign");
            // An action that creates a new assignment expects change type "2", otherwise "3".
            String actionAfterAssignmentChgType = createNewAssign ? "2" : "3";

            // The after-change assignment is kept when its type already matches, or when the
            // action does not create one and the type is not "2". Example: createnewassign false
            // with "0" keeps it; createnewassign true with "3" clears it.
            if (HRStringUtils.equals(aAssignmentChgType, actionAfterAssignmentChgType)
                    || (!createNewAssign && !HRStringUtils.equals(aAssignmentChgType, "2"))) {
                // 变动类型与新动作一致，或者新动作下任职经历不新增且变动类型也不为"2"
                excludedFieldPrefixSet.add("ba_a_");
                pageCache.put("is_reload_after_assignment", "false");
                LOG.info("Set page cache is_reload_after_assignment is false.key is :{}.", key);
            }
            String aEmpPosOrgRelChgType = mainBillDy.getString("ba_po_chgtype");
            DynamicObjectCollection entry = affActionDy.getDynamicObjectCollection("entryentity");
            // Checked only when the action has exactly two entryentity rows; the second row's
            // chgtype is the target. Example: current "0" with target "1" keeps ba_po_ and ba_su_;
            // current "0" with target "3" clears them.
            if (entry != null && entry.size() == 2) {

                String targetChgType = entry.get(1).getString("chgtype");
                // 变动类型与目标变动类型一致，或者两者均不为"3"
                if (HRStringUtils.equals(aEmpPosOrgRelChgType, targetChgType)
                        || (!HRStringUtils.equals(aEmpPosOrgRelChgType, "3") && !HRStringUtils.equals(targetChgType, "3"))) {
                    excludedFieldPrefixSet.add("ba_po_");
                    excludedFieldPrefixSet.add("ba_su_");
                    pageCache.put("is_reload_after_emp_pos_org_rel", "false");
                    LOG.info("Set page cache is_reload_after_emp_pos_org_rel is false.key is :{}.", key);
                }
            }
        }
        // Clearing must come before the reload so the loader fills an emptied bill; the loader
        // matching the anchor field is then chosen.
        this.clearData(mainBillDy, excludedFieldPrefixSet, excludedEntrySet);
        if (HRStringUtils.equals(key, "bb_em_tid")) {
            PerChgBillTplLoadUtils.changeEmployee(mainBillDy, formView, dy);
        } else {
            PerChgBillTplLoadUtils.changeEmpposorgrel(mainBillDy, formView, dy);
        }
        if (oldValue != null) {
            pageCache.batchRemove(Lists.newArrayList("is_reload_before_assignment", "is_reload_after_assignment", "is_reload_before_emp_pos_org_rel", "is_reload_after_emp_pos_org_rel"));
            LOG.info("Clear page cache is_reload_xxx.key is :{}.", key);
        }
    }

    /**
     * Deletes every entry_ entry not excluded, then resets header fields, then clears what the
     * action's file mapping marks as loaded from person data. Callers passing null for
     * excludedEntrySet rely on the isEmpty test short-circuiting before contains is reached.
     */
    private void clearData(DynamicObject mainBillDy, Set<String> excludedFieldPrefixSet, Set<String> excludedEntrySet) {
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        List<String> entryList = PerChgBillTplLoadUtils.getEntryList(properties, "entry_");
        entryList.stream()
                .filter(entry -> CollectionUtils.isEmpty(excludedEntrySet) || !excludedEntrySet.contains(entry))
                .forEach(entry -> this.getModel().deleteEntryData(entry));
        this.clearMainField(mainBillDy, excludedFieldPrefixSet);
        this.clearDataByAffactionFileMapping(mainBillDy, properties);
    }

    // 根据变动操作中来源实体映射中的来源字段清空数据
    private void clearDataByAffactionFileMapping(DynamicObject mainBillDy,
                                                 DataEntityPropertyCollection properties) {
        // Returns early when the action has no file mapping or the mapping has no rows.
        DynamicObjectCollection entryEntityDys = this.getEntryEntityDysFromAffaction(mainBillDy);
        if (CollectionUtils.isEmpty(entryEntityDys)) {
            return;
        }
        IDataModel model = this.getModel();

        for (DynamicObject entryEntityDy : entryEntityDys) {
            String sourceEntry = entryEntityDy.getString("sourceentry");
            String targetEntityNumber = entryEntityDy.getString("targetentity.number");

            DynamicObjectCollection subEntryEntity = entryEntityDy.getDynamicObjectCollection("subentryentity");

            // Mapping rows without source entry, target entity or sub rows are skipped, as are
            // rows with no sub row flagged loadpersoninfo.
            if (HRStringUtils.isBlank(sourceEntry) || HRStringUtils.isBlank(targetEntityNumber)
                    || CollectionUtils.isEmpty(subEntryEntity)) {
                continue;
            }

            boolean hasLoadField = subEntryEntity.stream().anyMatch(sub -> sub.getBoolean("loadpersoninfo"));
            if (!hasLoadField) {
                continue;
            }

            // Template entries named with entry_ that are not in EXIST_ENTRY are deleted whole,
            // provided the bill type actually has that entry; otherwise a warning is logged.
            if (sourceEntry.contains("entry_") && !PerChgTplConstants.EXIST_ENTRY.contains(sourceEntry)) {
                // 来源为模板中的分录，清除模板中的分录数据
                if (!properties.containsKey(sourceEntry)) {
                    LOG.warn("###PerChgNewBillTplEdit.clearDataByAffactionFileMapping-sourceEntry is not exist, sourceEntry={}", sourceEntry);
                    continue;
                }
                LOG.info("###PerChgNewBillTplEdit.clearDataByAffactionFileMapping-clear entry:{}", sourceEntry);
                model.deleteEntryData(sourceEntry);
            } else if ("n_extinfo_fields".equals(sourceEntry)) {
                // For the extension field group, each flagged sub row names a source field, which
                // is reset to its default only if the bill type has that property.
                subEntryEntity.stream().filter(
                        sub -> sub.getBoolean("loadpersoninfo") && HRStringUtils.isNotBlank(sub.getString("sourcefieldtag"))).forEach(sub -> {
                            String sourceField = sub.getString("sourcefieldtag");
                            if (properties.containsKey(sourceField)) {
                                LOG.info("###PerChgNewBillTplEdit.clearDataByAffactionFileMapping-clear field:{}", sourceField);
                                setFieldValue(properties.get(sourceField), model, sourceField);
                            }
                        });
            }
        }
    }

    // 根据当前变动操作获取该操作中来源实体映射
    private DynamicObjectCollection getEntryEntityDysFromAffaction(DynamicObject mainBillDy) {
        // A zero id means there is no action or it has no mapping; null is returned in that case
        // and when the mapping record cannot be loaded.
        long fileMappingId = mainBillDy.getLong("affaction.filemapping.id");
        if (fileMappingId == 0) {
            LOG.warn("###PerChgNewBillTplEdit.getEntryEntityDysFromAffaction-fileMappingId is zero");
            return null;
        }
        DynamicObject fileMapping = FileMapManagerRepository.queryById(fileMappingId);
        if (Objects.isNull(fileMapping)) {
            LOG.warn("###PerChgNewBillTplEdit.getEntryEntityDysFromAffaction-fileMapping is null, fileMappingId={}", fileMappingId);
            return null;
        }
        return fileMapping.getDynamicObjectCollection("entryentity");
    }

    private void clearMainField(DynamicObject mainBillDy, Set<String> excludedFieldPrefixSet) {
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        // Selects bb_ and ba_ header fields except affaction. A field is chosen if no excluded
        // prefix matches it, and any name ending in chgtype is chosen regardless. Example with
        // excluded {"bb_po_tid","ba_a_"}: ba_a_chgtype is reset, ba_a_org kept, bb_po_adminorg
        // reset, bb_po_tid kept.
        List<String> fields = properties.stream()
                .filter(data ->
                        (data.getName().endsWith("chgtype") || excludedFieldPrefixSet.stream()
                                .noneMatch(prefix -> data.getName().startsWith(prefix))
                        ) && !data.getName().equals("affaction")
                                && (data.getName().startsWith("bb_") || data.getName().startsWith("ba_"))
                ).map(IMetadata::getName).collect(Collectors.toList());
        Set<String> extSet = this.getExtField(mainBillDy);
        IDataModel model = this.getModel();
        for (String field : fields) {
            // Extension fields recorded in "extField" keep their values.
            if (extSet.contains(field)) {
                continue;
            }
            IDataEntityProperty prop = properties.get(field);
            // The two anchor fields are reset in init mode so this does not re-enter
            // changeEmployee or changeEmpposorgrel through propertyChanged; the view is refreshed
            // explicitly, because the change is not pushed to the view on its own.
            if (HRStringUtils.equals("bb_em_tid", field) || HRStringUtils.equals("bb_po_tid", field)) {
                model.beginInit();
                this.setFieldValue(prop, model, field);
                this.getView().updateView(field);
                model.endInit();
            } else {
                this.setFieldValue(prop, model, field);
            }
        }
    }


    /**
     * Resets a field to its default. A Long field ending in "_id" takes the default of its base
     * data field, found by cutting off "_id" (for example ba_po_adminorg_id looks up
     * ba_po_adminorg). That default is the "id" inside the JSON function parameter of defValue2.
     * Plain fields use their default value, and everything else becomes null.
     */
    private void setFieldValue(IDataEntityProperty prop, IDataModel model, String field) {
        if ((prop instanceof LongProp) && field.endsWith("_id")) {
            String fieldName = field.substring(0, prop.getName().lastIndexOf("_id"));
            IDataEntityProperty baseProp = model.getDataEntity().getDataEntityType().getProperties().get(fieldName);
            if ((baseProp instanceof BasedataProp) && ((BasedataProp) baseProp).getDefValue2() != null) {
                model.setValue(field, SerializationUtils.fromJsonString(
                        ((BasedataProp) baseProp).getDefValue2().getFuncParameter(), Map.class).get("id"));
            } else {
                model.setValue(field, null);
            }
        } else if ((prop instanceof FieldProp) && ((FieldProp) prop).getDefValue() != null) {
            model.setValue(field, ((FieldProp) prop).getDefValue());
        } else if ((prop instanceof BasedataProp) && ((BasedataProp) prop).getDefValue2() != null) {
            model.setValue(field, SerializationUtils.fromJsonString(
                    ((BasedataProp) prop).getDefValue2().getFuncParameter(), Map.class).get("id"));
        } else if (HRStringUtils.equals("bb_em_tid", field) || HRStringUtils.equals("bb_po_tid", field)) {
            // Anchor fields are nulled in init mode for the same re-entry reason as in
            // clearMainField.
            model.beginInit();
            model.setValue(field, null);
            model.endInit();
        } else {
            model.setValue(field, null);
        }
    }

    /**
     * With no view, rebuilds the extension keys from the form metadata named like the entity type;
     * otherwise reads the JSON cached in beforeBindData. Both paths fall back to an empty set.
     */
    private Set<String> getExtField(DynamicObject mainBillDy) {
        Set<String> extSet = new HashSet<>(16);
        if (this.getView() == null) {
            String name = mainBillDy.getDataEntityType().getName();
            String id = MetadataDao.getIdByNumber(name, MetaCategory.Form);
            AbstractMetadata abstractMetadata = MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            if (abstractMetadata instanceof FormMetadata) {
                FormMetadata formMetadata = (FormMetadata) abstractMetadata;
                List<ControlAp<?>> items = formMetadata.getItems();
                if (CollectionUtils.isNotEmpty(items)) {
                    extSet = items.stream().filter(AbstractElement::isExt)
                            .map(AbstractElement::getKey).collect(Collectors.toSet());
                }
            }
        } else {
            String extField = this.getView().getPageCache().get("extField");
            if(HRStringUtils.isNotEmpty(extField)){
                extSet = SerializationUtils.fromJsonString(extField, Set.class);
            }
        }

        return extSet;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        DynamicObject mainBillDy = this.getModel().getDataEntity();
        // 未选择员工和变动操作前不允许添加任何分录数据
        if (operateKey.endsWith(NEWENTRY)) {
            if (Objects.isNull(mainBillDy.get("bb_em_tid")) || Objects.isNull(mainBillDy.get("affaction"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择员工和变动操作。", "PerChgNewBillTplEdit_2", "hr-hpfs-formplugin"));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (operateKey.endsWith(NEWENTRY)) {
            // Assumes the new row is the current row of the entry named in the operation
            // parameters and marks it with change type "2"; the view is refreshed only if the
            // value changed.
            String entryId = (String) ((NewEntry) args.getSource()).getParameter().get(ENTRY_ID);
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex(entryId);
            if (!setChgType(entryCurrentRowIndex, entryId, "2")) {
                return;
            }
            this.getView().updateView(entryId);
        }
    }


    /**
     * Clears all entries and every header field except the bb_em_tid prefix before loading;
     * clearing the employee leaves the bill emptied without a reload.
     */
    private void changeEmployee(ChangeData[] changeSet) {
        DynamicObject emDy = (DynamicObject) changeSet[0].getNewValue();
        DynamicObject mainBillDy = this.getModel().getDataEntity();
        this.clearData(mainBillDy, Sets.newHashSet("bb_em_tid"), null);
        if (Objects.isNull(emDy)) {
            return;
        }
        PerChgBillTplLoadUtils.changeEmployee(this.getModel().getDataEntity(), this.getView(), emDy);
    }

    /**
     * Same as changeEmployee, anchored on the employee-position field bb_po_tid.
     */
    private void changeEmpposorgrel(ChangeData[] changeSet) {
        DynamicObject empposorgrelDy = (DynamicObject) changeSet[0].getNewValue();
        DynamicObject mainBillDy = this.getModel().getDataEntity();
        this.clearData(mainBillDy, Sets.newHashSet("bb_po_tid"), null);
        if (Objects.isNull(empposorgrelDy)) {
            return;
        }
        PerChgBillTplLoadUtils.changeEmpposorgrel(this.getModel().getDataEntity(), this.getView(), empposorgrelDy);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String entityId = this.getView().getEntityId();
        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(name, "affaction")) {
            QFilter qFilter = new QFilter("mulbillsource.fbasedataid", "=", entityId);
            qFilter.and(new QFilter("enable", "=", "1"));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        } else if (HRStringUtils.equals(name, "ba_e_laborreltype")) {
            DynamicObject affactionDy = this.getModel().getDataEntity().getDynamicObject("affaction");
            if (affactionDy != null) {
                DynamicObjectCollection mulemplaborreltypeDyColl = affactionDy.getDynamicObjectCollection("mulemplaborreltype");
                List<Long> laborreltypeIdList = mulemplaborreltypeDyColl.stream().map(mulemplaborreltypeDy -> mulemplaborreltypeDy.getLong("fbasedataid_id")).collect(Collectors.toList());
                if (!laborreltypeIdList.isEmpty()) {
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", laborreltypeIdList));
                }
            }
        } else if (HRStringUtils.equals(name, "ba_e_laborrelstatus")) {
            DynamicObject affactionDy = this.getModel().getDataEntity().getDynamicObject("affaction");
            if (affactionDy != null) {
                DynamicObjectCollection mulemplaborrelstatusDyColl = affactionDy.getDynamicObjectCollection("mulemplaborrelstatus");
                List<Long> laborrelstatusIdList = mulemplaborrelstatusDyColl.stream().map(mulemplaborrelstatusDy -> mulemplaborrelstatusDy.getLong("fbasedataid_id")).collect(Collectors.toList());
                if (!laborrelstatusIdList.isEmpty()) {
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", laborrelstatusIdList));
                }
            }
        }
    }
}
