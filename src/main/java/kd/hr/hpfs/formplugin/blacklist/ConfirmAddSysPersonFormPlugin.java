/*
 * Adds the selected system employees to the blacklist from a confirmation dialog. The sysperson
 * picker's F7 list only shows employees the user may administer who are not already on the system
 * blacklist and who appear in current employment relations with ishired "0". Before the addconfirm
 * operation runs, the selection is split: names already listed are reported, and new ids go into
 * its passList. If every selected employee is already listed, the operation is cancelled.
 * After it succeeds, on-board employees go through a modal confirmation whose callback re-invokes
 * addconfirm with isopcancel set; only then are records and logs saved in a new transaction and
 * the dialog closed.
 */
package kd.hr.hpfs.formplugin.blacklist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.domain.utils.BlacklistUtils;
import kd.hr.hpfs.common.enums.BlackListLogEnum;

/**
 * 添加系统人员（确认新增）
 */
public final class ConfirmAddSysPersonFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(ConfirmAddSysPersonFormPlugin.class);

    /**
     * Holds the ids that passed the duplicate check in beforeDoOperation, which afterDoOperation
     * then saves. It belongs to this plugin instance and is cleared at the start of each check
     * and again in the finally block after saving.
     */
    private volatile List<Long> passList = new CopyOnWriteArrayList<>();

    /**
     * Name of an operation option variable. A non-empty value makes afterDoOperation skip the
     * on-board confirmation; closedCallBack sets it to "0" when re-invoking addconfirm.
     */
    private static final String OP_PARAM_ISOPCANCEL = "isopcancel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit sysPerson = this.getControl("sysperson");
        // The listener is registered only when the sysperson control is found on the form.
        if (Objects.nonNull(sysPerson)) {
        	sysPerson.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Reset before each check so ids from an earlier run are not saved again.
        passList.clear();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 系统人员
        DynamicObjectCollection syspersonList = dataEntity.getDynamicObjectCollection("sysperson");
        // If one employee appears in several rows, the last name wins. This map only supplies
        // names for the error message.
        Map<Long, String> empNameMap = syspersonList.stream().collect(Collectors.toMap(
                person -> person.getDynamicObject("fbasedataid").getLong("id"),
                person -> person.getDynamicObject("fbasedataid").getString("name"),
                (oldValue, newValue) -> newValue));
        List<Long> empIds = syspersonList.stream()
                .map(person -> person.getDynamicObject("fbasedataid").getLong("id"))
                .distinct().collect(Collectors.toList());
        // Every selected id starts as FALSE and only ids found below flip to TRUE, so the lookup
        // in the loop always finds a value.
        Map<Long, Boolean> isExistMap = empIds.stream().collect(Collectors.toMap(empId -> empId, empId -> Boolean.FALSE));

        QFilter empIdFilter = new QFilter("employee", "in", empIds);
        QFilter isSysFilter = new QFilter("issysperson", "=", Boolean.TRUE);
        // Only system-person blacklist rows for the selected employees are fetched.
        DynamicObject[] blackLists = BlacklistUtils.queryByFilter("employee,issysperson,number",
                new QFilter[]{isSysFilter, empIdFilter});
        // 如果已查出存在的记录则更改对应状态
        Arrays.stream(blackLists).forEach(blackList ->
                isExistMap.put(blackList.getLong("employee.id"), Boolean.TRUE)
        );

        Map<Long, String> failMap = new HashMap<>();
        Iterator<Long> iterator = empIds.iterator();
        // Example: selecting ids 1, 2 and 3 where 2 is already listed gives failMap {2=name} and
        // passList [1, 3].
        while (iterator.hasNext()) {
            Long empId = iterator.next();
            if (isExistMap.get(empId)) {
                failMap.put(empId, empNameMap.get(empId));
            } else {
                passList.add(empId);
            }
        }

        // 如果都存在则不弹表单直接提示并阻断
        if (empIds.size() != 0 && failMap.size() == empIds.size()) {
            this.getView().showErrorNotification(ResManager.loadKDString("所选人员都已存在黑名单系统中，请重新选择。",
                    "ConfirmAddSysPersonFormPlugin_0", "hr-hpfs-formplugin"));
            args.setCancel(true);
            return;
        }

        // 提示结果不足的人员并不做阻断 等用户确认再处理其余数据
        if (!CollectionUtils.isEmpty(failMap)) {
            this.getView().showErrorNotification(ResManager.loadKDString("以下人员已存在黑名单中：%s，请重新选择。",
                    "ConfirmAddSysPersonFormPlugin_1", "hr-hpfs-formplugin", failMap.values().toString()));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The source is cast to FormOperate so the option variables passed through invokeOperation
        // can be read.
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        if (operationResult.isSuccess() && "addconfirm".equals(operateKey)) {
            // 判断入职中及在职
            Set<Long> onBoardPersonSet = this.checkReentryAndWork();
            String isOpCancel = operate.getOption().getVariableValue(OP_PARAM_ISOPCANCEL, null);
            // On the first pass isopcancel is empty, so if anyone is on board the save stops here
            // and the user is asked first. The re-invoked operation carries isopcancel and skips
            // this branch.
            if (HRStringUtils.isEmpty(isOpCancel) && !CollectionUtils.isEmpty(onBoardPersonSet)) {
                this.showOpConfirmForm(onBoardPersonSet);
                return;
            }
            // Saving and logging run in their own transaction. Any exception marks it for
            // rollback and keeps the dialog open with the error.
            TXHandle required = TX.requiresNew();
            try {
                DynamicObject dataEntity = this.getModel().getDataEntity();
                // 获取系统人员数据
                DynamicObjectCollection syspersonList = dataEntity.getDynamicObjectCollection("sysperson");
                // 加入黑名单原因
                DynamicObject toreason = dataEntity.getDynamicObject("toreason");
                // 加入黑名单详细原因
                String toreasondetail = dataEntity.getString("toreasondetail");

                // 查询出所有系统人员的信息
                List<DynamicObject> employees = syspersonList.stream()
                        .map(person -> person.getDynamicObject("fbasedataid"))
                        .collect(Collectors.toList());

                Map<Long, String> failMap = new HashMap<>();
                Map<Long, String> passMap = new HashMap<>();

                // The result is keyed by employee id as a string, which is why the lookups below
                // use String.valueOf.
                Map<String, Object> map = BlacklistUtils.queryOutEmpInfoByEmpId(employees);

                Collection<Object> values = map.values();
                // 为黑名单信息实体注入移入黑名单原因以及详细原因
                values.stream().forEach(value -> {
                    if (value instanceof Map) {
                        Map<String, Object> valueMap = (Map<String, Object>) value;
                        valueMap.put("toreason", toreason);
                        valueMap.put("reasondetail", toreasondetail);
                        valueMap.put("datasource", "1");
                        valueMap.put("issysperson", "1");
                    }
                });

                if (!CollectionUtils.isEmpty(map)) {
                    List<Map<String, Object>> mapList = new ArrayList<>(map.size());
                    // Only passList ids are saved, so already-listed employees in the selection
                    // are dropped here. Ids absent from the lookup are put in failMap instead.
                    passList.forEach(empId -> {
                        Object obj = map.get(String.valueOf(empId));
                        if (HRObjectUtils.isEmpty(obj)) {
                            failMap.put(empId, "can not find person message");
                        } else if (obj instanceof Map) {
                            mapList.add((Map<String, Object>) obj);
                            passMap.put(empId, "success");
                        }
                    });
                    // Records are built and saved as one batch, then one add log ("1") is written
                    // per record. A failed log is only warned and does not roll back the save.
                    List<DynamicObject> blackListDys = BlacklistUtils.assembleBlackListDy(mapList);
                    BlacklistUtils.saveBlackList(blackListDys.toArray(new DynamicObject[]{}));

                    blackListDys.stream().forEach(dy -> {
                        Map<String, Object> logResult = BlacklistUtils.saveBlacklistOperationLog(BlackListLogEnum.ADD.getValue(), dy, null);
                        if (logResult.get("success") instanceof Boolean && !(Boolean) logResult.get("success")) {
                            LOG.warn("fail.to.record.blacklistlog={}={}", dy.getString("name"), dy.getLong("employee.id"));
                        }
                    });
                } else {
                    LOG.warn(ResManager.loadKDString("加入黑名单失败。",
                            "ConfirmAddSysPersonFormPlugin_2",
                            "hr-hpfs-formplugin"));
                    this.getView().showErrorNotification(ResManager.loadKDString("加入黑名单失败。",
                            "ConfirmAddSysPersonFormPlugin_2",
                            "hr-hpfs-formplugin"));
                    // An empty lookup returns without returnDataToParent or close, leaving the
                    // dialog open with the error. The finally block still clears passList and
                    // closes the transaction.
                    return;
                }

            } catch (Exception ex) {
                this.getView().showErrorNotification(ResManager.loadKDString("加入黑名单失败。",
                        "ConfirmAddSysPersonFormPlugin_2",
                        "hr-hpfs-formplugin"));
                LOG.error("fail.to.add.blacklist==", ex);
                required.markRollback();
                return;
            } finally {
                // Cleared on every exit path, including the early return above.
                passList.clear();
                required.close();
            }

            // Reached only after a successful save, so the caller receives the operate key.
            this.getView().returnDataToParent(operateKey);
            this.getView().close();
        }
    }

    /**
     * Opens hpfs_blackopconfirm modally, passing the on-board ids serialized to Base64 as
     * "persons". Its close is routed to closedCallBack with action id addconfirm.
     */
    private void showOpConfirmForm(Set<Long> onBoardPersonSet) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hpfs_blackopconfirm");
        parameter.setCustomParam("persons", SerializationUtils.serializeToBase64(onBoardPersonSet));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, "addconfirm"));
        this.getView().showForm(parameter);
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object dataReturned = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        // A null return, as when the dialog closes without data, does nothing. Only isConfirm true
        // re-runs addconfirm.
        if (HRStringUtils.equals(actionId, "addconfirm") && dataReturned != null) {
            Map<String, Boolean> dataReturnedMap = (Map<String, Boolean>) dataReturned;
            Boolean isConfirm = dataReturnedMap.get("isConfirm");
            if (isConfirm) {
                OperateOption option = OperateOption.create();
                // The value "0" matters only for being non-empty, which makes afterDoOperation
                // skip the confirmation.
                option.setVariableValue(OP_PARAM_ISOPCANCEL, "0");
                this.getView().invokeOperation("addconfirm", option);
            }
        }
    }

    /**
     * Reads the employees for the selected ids and returns the employee ids that
     * BlacklistUtils.getOnBoardEmployee reports. If the employee lookup is empty, it returns an
     * empty set.
     */
    private Set<Long> checkReentryAndWork() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 获取系统人员数据
        DynamicObjectCollection syspersonList = dataEntity.getDynamicObjectCollection("sysperson");
        Set<Long> employeeIdList = syspersonList.stream()
                .map(person -> person.getDynamicObject("fbasedataid").getLong("id"))
                .collect(Collectors.toSet());

        DynamicObject[] emps = BlacklistUtils.getAllEmployees(employeeIdList);
        Set<Long> onBoardPersonSet = new HashSet<>(employeeIdList.size());
        if (!ObjectUtils.isEmpty(emps)) {
            List<Long> oldEmpIds = Arrays.stream(emps).map(dy -> dy.getLong("oldemployee.id")).collect(Collectors.toList());
            List<Long> lastIds = Arrays.stream(emps).map(dy -> dy.getLong("id")).filter(id -> !oldEmpIds.contains(id)).collect(Collectors.toList());
            DynamicObjectCollection onBoardEmployee = BlacklistUtils.getOnBoardEmployee(lastIds);
            onBoardPersonSet = onBoardEmployee.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        }
        return onBoardPersonSet;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Filters added to this list narrow the F7 employee list shown for sysperson.
        ListFilterParameter listFilterParameter = ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).getListFilterParameter();
        long userId = RequestContext.get().getCurrUserId();
        String checkRightAppId = getView().getFormShowParameter().getCheckRightAppId();
        String sourceAppName = HRStringUtils.isNotEmpty(checkRightAppId) ? checkRightAppId : "hpfs";
        // Asks the HR permission service for the admin orgs the current user may use for
        // hpfs_blacklist. The app id falls back to "hpfs" when the form carries no check-right app
        // id.
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgsF7",
                new Object[]{userId, sourceAppName, "hpfs_blacklist", "47150e89000000ac", "adminororg", new HashMap<>()});
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        // Users with all-org permission get no org filter. Others are limited by assignment admin
        // org, and the same org list is passed to the list as a serialized bizQFilterKey.
        if (!result.isHasAllOrgPerm()) {
            List<Long> hasPermOrgs = result.getHasPermOrgs();
            qFilters.add(new QFilter("hrpi_assignment.adminorg.id", "in", hasPermOrgs));
            // 根据控制层参数策略过滤
            QFilter qFilter = new QFilter("adminorg.id", "in", hasPermOrgs);
            FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.getCustomParams().put("bizQFilterKey", qFilter.toSerializedString());
        }
        QFilter isSysFilter = new QFilter("issysperson", "=", Boolean.TRUE);
        DynamicObject[] blackLists = BlacklistUtils.queryByFilter("employee,issysperson,number",
                new QFilter[]{isSysFilter});
        // 过滤已经加入过黑名单的人员
        Set<Long> empIds = Arrays.stream(blackLists).filter(o -> o.getLong("employee.id") != 0L)
                .map(o -> o.getLong("employee.id"))
                .collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(empIds)) {
            qFilters.add(new QFilter("id", "not in", empIds));
        }
        // 只能显示在职的人员
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empentrel");
        QFilter isCurrentQFilter = new QFilter("iscurrentdata", "=", "1");
        QFilter isHiredQFilter = new QFilter("ishired", "=", "0");
        DynamicObject[] dys = helper.query("employee", new QFilter[]{isCurrentQFilter, isHiredQFilter});
        List<Long> ids = Arrays.stream(dys).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        // If no matching employment relation exists, this restriction is not added at all, so the
        // list is not narrowed by it.
        if (!CollectionUtils.isEmpty(ids)) {
            qFilters.add(new QFilter("id", "in", ids));
        }

        LOG.info("ConfirmAddSysPersonFormPlugin.beforeF7Select.qFilters:{}", qFilters);
    }
}
