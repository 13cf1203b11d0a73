/*
 * Hosts a parameter centre: a tree of application parameter categories, and an "appparamflex"
 * container that shows the selected category's parameter form for the HR organisation in
 * "orgfield". The tree is built before binding, COMMON is focused and shown after binding, and
 * tree clicks or org changes reopen the matching child form through showAppParamView, which stores
 * the child page id in the page cache. When "donothing_saveparam" completes, that page id is used
 * to read the child's data, which is serialized to JSON. The JSON is saved as a system parameter
 * for the chosen org and account book, followed by a cache eviction, a success notice, an optional
 * MQ message and an operation log. The save button is enabled according to the user's permitted
 * orgs.
 */
package kd.hr.hpfs.formplugin.appconfig;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IParameterModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.ParamPublishObject;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.utils.LocalCacheUtils;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.param.ParameterWriter;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.permission.model.AdminType;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hpfs.business.application.service.PermissionService;
import kd.hr.hpfs.common.enums.AppParamEnum;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

/**
 * 核心应用顶层参数中心插件
 */
public final class HpfsAppParamConfigPlugin extends HRDynamicFormBasePlugin implements TreeNodeClickListener {
    private static final Log LOG = LogFactory.getLog(HpfsAppParamConfigPlugin.class);
    /**
     * Passed both to the account-book lookup and to the parameter save, so the read and write use
     * the same view type.
     */
    private final static String VIEW_TYPE_HR = "15";  //人力组织视图类型
    private final static Long VIEW_ID_HR = 25L;  //人力组织视图ID

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The current request org is filtered against view VIEW_ID_HR, and the first id returned
        // becomes the default org. If the list is empty, orgfield stays unset and showAppParamView
        // later shows nothing.
        List<Long> orgIds = OrgUnitServiceHelper.filterOrg(Collections.singletonList(RequestContext.get().getOrgId()), VIEW_ID_HR, true, true);
        if (!CollectionUtils.isEmpty(orgIds)) {
            getModel().setValue("orgfield", orgIds.get(0));
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        TreeView treeView = getControl("treeviewap");
        treeView.setMulti(false);
        // The root has an empty parent id and key "root"; every child below names "root" as its
        // parent.
        TreeNode rootNode = new TreeNode("",
                "root",
                ResManager.loadKDString("核心人力云", "HpfsAppParamConfigPlugin_0", "hr-hpfs-formplugin", new Object[0]));
        treeView.addNode(rootNode);
        treeView.setRootVisible(true);

        for (AppParamEnum value : AppParamEnum.values()) {
            // The HDM node is added only when the business value "hdm_evaluationjobisctr" parses
            // as true. An empty value counts as "false", and Boolean.parseBoolean ignores case, so
            // "TRUE" shows the node while "yes" hides it.
            if (AppParamEnum.HDM.getKey().equals(value.getKey())) {
                String businessValue = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("hdm_evaluationjobisctr");
                String isVisible = HRStringUtils.isNotEmpty(businessValue) ? businessValue : "false";
                if (!Boolean.parseBoolean(isVisible)) {
                    continue;
                }
            }
            TreeNode childNode = new TreeNode("root", value.getKey(), value.getDesc());
            // 个人信息已经在人员信息那里配置过，隐藏不展示了
            if (!AppParamEnum.PERSON.getKey().equals(value.getKey())) {
                // Children are inserted at each enum entry's index rather than in loop order.
                rootNode.addChild(value.getIndex(), childNode);
            }
        }

        checkOrgFieldIsContains();
        // The page starts editable: edit is hidden and the container is enabled, and itemClick
        // later toggles this state.
        getView().setVisible(false, "edit");
        getView().setEnable(true, "appparamflex");

    }

    public void treeNodeClick(TreeNodeEvent evt) {
        Object nodeId = evt.getNodeId();
        // 根据key查找对应参数配置中心信息
        AppParamEnum appParamEnum = AppParamEnum.valueByKey(nodeId.toString());
        if (HRObjectUtils.isEmpty(appParamEnum)) {
            return;
        }
        showAppParamView(appParamEnum);
    }


    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if ("orgfield".equals(name)) {
            ChangeData[] changeSet = e.getChangeSet();
            if (changeSet != null && changeSet.length > 0) {
                Object newValue = e.getChangeSet()[0].getNewValue();
                // Writing the old value back stops orgfield from being emptied; that write
                // re-enters this method with a non-null value.
                if (newValue == null) {
                    getModel().setValue("orgfield", e.getChangeSet()[0].getOldValue());
                }
            }
            TreeView treeView = this.getControl("treeviewap");
            TreeView.TreeState treeState = treeView.getTreeState();
            Map<String, Object> focusNode = treeState.getFocusNode();
            // 选中的 节点 如果是其他则起始选择的是公共参数集成页面, common-集成中心
            Object id = focusNode.getOrDefault("id", AppParamEnum.COMMON.getKey());
            // 根据key查找对应参数配置中心信息
            AppParamEnum appParamEnum = AppParamEnum.valueByKey(id.toString());
            if (HRObjectUtils.isEmpty(appParamEnum)) {
                return;
            }
            checkOrgFieldIsContains();
            showAppParamView(appParamEnum);
        }
    }

    private void showAppParamView(AppParamEnum appParamEnum) {
        // With no form id or no org, nothing is opened, and the cached paramviewid keeps pointing
        // at the previously shown page.
        if (HRObjectUtils.isEmpty(appParamEnum) || HRStringUtils.isEmpty(appParamEnum.getFormId())) {
            return;
        }
        DynamicObject orgfield = (DynamicObject) getModel().getValue("orgfield");
        if (orgfield == null) {
            return;
        }
        ParameterShowParameter showParameter = new ParameterShowParameter();
        showParameter.setFormId(appParamEnum.getFormId());
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("appparamflex");

        // 根据应用与人力组织查询帐套
        Object acctBookNumber = ParameterReader.queryAcctBookId("", appParamEnum.getAppId(), VIEW_TYPE_HR, orgfield.getLong("id"));
        // A null lookup result is sent to the child form as account book 0.
        long acctBookId = acctBookNumber == null ? 0 : (Long) acctBookNumber;
        showParameter.setCustomParam("orgid", orgfield.getLong("id"));
        showParameter.setCustomParam("acctbookid", acctBookId);
        showParameter.setCustomParam("paramcloudid", "");
        showParameter.setCustomParam("paramappid", appParamEnum.getAppId());
        showParameter.setCustomParam("viewtype", VIEW_TYPE_HR);
        long userId = RequestContext.get().getCurrUserId();
        // Only users of admin type Administrator get setHasRight(true); everyone else keeps the
        // show parameter's default.
        if (PermissionServiceHelper.isAdminUser(userId, AdminType.Administrator)) {
            showParameter.setHasRight(true);
        }
        this.getView().showForm(showParameter);
        // 保存参数窗口的pageId，方便参数数据操作
        this.getPageCache().put("paramviewid", showParameter.getPageId());
    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 根据第一个节点加载默认展示的视图页面--公共参数
        TreeView treeView = this.getControl("treeviewap");
        // focusNode only marks the node; the form for it is opened separately on the next line.
        treeView.focusNode(new TreeNode("root", AppParamEnum.COMMON.getKey(), AppParamEnum.COMMON.getDesc()));
        showAppParamView(AppParamEnum.COMMON);
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = this.getControl("treeviewap");
        treeView.addTreeNodeClickListener(this);
        // Registration is needed for itemClick to receive toolbar clicks.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        final String itemKey = evt.getItemKey();
        if ("save".equals(itemKey)) {
            // Save and edit swap visibility so only one is shown at a time. Saving also locks the
            // embedded parameter form until edit is clicked.
            getView().setVisible(false, "save");
            getView().setVisible(true, "edit");
            getView().setEnable(false, "appparamflex");
        } else if ("edit".equals(itemKey)) {
            getView().setVisible(true, "save");
            getView().setVisible(false, "edit");
            getView().setEnable(true, "appparamflex");
            // Save has just become visible, so its enabled state is recomputed for the current
            // org.
            checkOrgFieldIsContains();
        }
    }

    /**
     * 人力组织有权限才让保存
     */
    private void checkOrgFieldIsContains() {
        long currUserId = RequestContext.get().getCurrUserId();
        List<Long> orgs = PermissionService.getUserHasPermOrgs(currUserId, false);
        DynamicObject orgfield = (DynamicObject) getModel().getValue("orgfield");
        if (orgfield != null) {
            long orgId = orgfield.getLong("id");
            // A null list enables save, and an empty list disables it. For example, with orgs
            // [100, 200], org 200 enables save and org 300 disables it.
            if (orgs == null) {
                getView().setEnable(true, "save");
            } else {
                if (orgs.contains(orgId)) {
                    getView().setEnable(true, "save");
                } else {
                    getView().setEnable(false, "save");
                }
            }
        }

    }

    /**
     * Decides whether afterDoOperation saves under the child model's account book or under 0.
     */
    private boolean enableAcctBook(String cloudId, String appId) {
        ParamPublishObject publishObject = ParameterReader.getParameterObject(cloudId, appId);
        return publishObject.isActBookEnable();
    }

    protected OpLogAppInfo buildLogInfo(String msg, Long orgId) {
        OpLogAppInfo logInfo = new OpLogAppInfo();
        logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
        // The form's app number is converted to an app id for the log record.
        String bizAppNumber = this.getView().getFormShowParameter().getAppId();
        String bizAppid = BizAppServiceHelp.getAppIdByAppNumber(bizAppNumber);
        logInfo.setBizAppID(bizAppid);
        logInfo.setBizObjID(this.getView().getEntityId());
        logInfo.setOrgID(orgId);
        logInfo.setOpTime(new Date());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());

        // The operation name is always the save label; msg supplies the description.
        logInfo.setOpName(ResManager.loadKDString("保存", "ParameterConsolePlugin_10", "bos-parameter", new Object[0]));
        logInfo.setOpDescription(msg);
        return logInfo;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("donothing_saveparam".equals(operateKey)) {
            // If no child page was shown or the child view cannot be found, nothing is saved,
            // notified or logged.
            String pageId = this.getPageCache().get("paramviewid");
            IFormView parameterView = this.getView().getView(pageId);
            // 参数操作：保存日志记录
            ILogService logService = (ILogService) ServiceFactory.getService(ILogService.class);
            String msg = "";
            if (pageId != null && parameterView != null) {
                IDataModel parameterModel = parameterView.getService(IDataModel.class);
                DynamicObject dataEntity = parameterModel.getDataEntity();
                DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dataEntity.getDynamicObjectType());
                // The serializer includes non-database properties and skips complex ones, so the
                // JSON holds the form's simple field values keyed by property name.
                binder.setOnlyDbProperty(false);
                DcJsonSerializer serializer = new DcJsonSerializer(binder);
                serializer.setSerializeComplexProperty(false);
                String jsonString = serializer.serializeToString(dataEntity, null);
                Map<String, Object> jsonStringMap = SerializationUtils.fromJsonString(jsonString, Map.class);
                DataEntityPropertyCollection properties = dataEntity.getDynamicObjectType().getProperties();
                for (IDataEntityProperty p : properties) {
                    // Boolean properties that have a default but are missing or null in the JSON
                    // get that default written explicitly. For example, a flag defaulting to true
                    // that is absent is saved as true.
                    if (p instanceof BooleanProp && ((BooleanProp) p).getDefValue() != null && jsonStringMap.get(p.getName()) == null) {
                        if ((Boolean) ((BooleanProp) p).getDefValue()) {
                            jsonStringMap.put(p.getName(), Boolean.TRUE);
                        } else {
                            jsonStringMap.put(p.getName(), Boolean.FALSE);
                        }
                    }
                }
                jsonString = SerializationUtils.toJsonString(jsonStringMap);
                IParameterModel model = (IParameterModel) parameterModel;
                String cloudId = model.getParamCloudId();
                String appId = model.getParamAppId();
                long acctBookId;
                // When the app's parameters do not use account books, the data is saved under
                // account book 0 and the child's account book is ignored.
                if (!enableAcctBook(cloudId, appId)) {
                    acctBookId = 0;
                } else {
                    acctBookId = model.getAcctBookId();
                }
                DynamicObject orgfield = (DynamicObject) getModel().getValue("orgfield");
                // The save is keyed by this form's orgfield. That value is non-null here because
                // the child page opens only after orgfield was checked, and propertyChanged
                // restores it if it is emptied.
                ParameterWriter.saveSystemParameter(cloudId, appId, VIEW_TYPE_HR, orgfield.getLong("id"), acctBookId, jsonString);
                // 清理缓存
                if (null != model.getOrgId() && model.getOrgId().equals(OrgServiceUtil.getHRRootOrgId())) {
                    LocalCacheUtils.remove(RequestContext.get().getAccountId() + "_commonparameters");
                }
                msg = ResManager.loadKDString("保存成功。", "ParameterConsolePlugin_2", "bos-parameter", new Object[0]);
                this.getView().showSuccessNotification(msg);
                // This runs after the save and the notification; any failure inside is logged and
                // does not undo the save.
                sendSysParamMq(jsonString, jsonStringMap, model, cloudId, appId, acctBookId);
                //保存系统参数写日志
                OpLogAppInfo logInfo = this.buildLogInfo(msg, orgfield.getLong("id"));
                logService.addLog(logInfo);
            }
        }
    }

    private void sendSysParamMq(String jsonString, Map<String, Object> jsonStringMap, IParameterModel model, String cloudId, String appId, long acctBookId) {
        try {
            // Region and queue are read from the saved parameter values themselves, and a message
            // is published only when both are present.
            Object region = jsonStringMap.get("kdsysparametermqregion");
            Object queue = jsonStringMap.get("kdsysparametermqqueue");
            if (region != null && queue != null) {
                MessagePublisher mq = MQFactory.get().createSimplePublisher(region.toString(), queue.toString());
                Map<String, Object> systemParameter = new HashMap<>();
                systemParameter.put("cloudId", cloudId);
                systemParameter.put("appId", appId);
                // viewType and orgId are taken from the child parameter model, while cloudId,
                // appId and acctBookId are the values used for the save.
                systemParameter.put("viewType", model.getViewType());
                systemParameter.put("orgId", model.getOrgId());
                systemParameter.put("acctBookId", acctBookId);
                systemParameter.put("data", jsonString);
                try {
                    mq.publish(systemParameter);
                } finally {
                    mq.close();
                }
                LOG.info("MQ发送系统参数消息:{}", systemParameter);
            }
        } catch (Exception exception) {
            // Any exception from creating the publisher or publishing is logged and swallowed, so
            // afterDoOperation still goes on to write the operation log.
            LOG.error(exception);
        }

    }
}
