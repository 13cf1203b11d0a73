/*
 * Edit plugin for a blacklist bill. It arranges the layout by form status and by whether the entry
 * is a system person (`issysperson`), embedding a person card for system persons and for view
 * mode. On save, it checks that at least one contact or card detail is present, that each card row
 * is complete, that card types are unique, and that ID card numbers have a valid format. It also
 * checks existing blacklist rows by name plus phone, card, or email. After save, it writes an
 * operation log: type "1" for a new bill, and type "3" for an edit with detected changes, together
 * with the stored pre-edit record. `beforeDoOperation` and `afterDoOperation` share state through
 * this instance's fields. A save that did not succeed writes no log.
 */
package kd.hr.hpfs.formplugin.blacklist;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hpfs.business.domain.utils.BlacklistUtils;
import kd.hr.hpfs.common.constants.HPFSBlackListConstants;
import kd.hr.hpfs.common.enums.BlackListLogEnum;

/**
 *
 * @Description : 黑名单单据编辑插件
 *
 */
public final class BlackListFormPlugin extends HRDataBaseEdit {

    private volatile Boolean isPropertyChanged = Boolean.TRUE;
    /**
     * Stored copy of the record as it was before an edit save, loaded in `beforeDoOperation` and
     * passed as the old value to the type "3" log.
     */
    private DynamicObject sourceDy;
    /**
     * Set to "addnew" or "edit" from the form status on every operation, and read after save to
     * choose the log type. View status leaves the previous value in place.
     */
    private String operationType = "edit";
    // 主字段是否修改标识（编辑页）
    private volatile Boolean isPropertyChangedForModify = Boolean.TRUE;


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Both flags default to TRUE on every bind, so a record counts as changed until
        // `beforeDoOperation` proves otherwise.
        isPropertyChanged = Boolean.TRUE;
        isPropertyChangedForModify = Boolean.TRUE;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        final OperationStatus status = formShowParameter.getStatus();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Boolean issysperson = dataEntity.getBoolean("issysperson");
        // System persons in any status, and every record in view status, get the card plus
        // read-only copies of `toreason` and `reasondetail`. `setDataChanged(false)` then keeps
        // those copies from marking the form as modified.
        if(issysperson || OperationStatus.VIEW.equals(status)){
            // 展示人员信息卡片
            showPersonCard(getView(), dyTransferMap(dataEntity));
            // 展示黑名单信息
            getModel().setValue("toreasonview",dataEntity.getDynamicObject("toreason"));
            getModel().setValue("reasondetailview",dataEntity.getString("reasondetail"));
            this.getModel().setDataChanged(false);
        }
        // External persons being edited have no card, so the tip and card panels are hidden.
        if (OperationStatus.EDIT.equals(status)&&!issysperson) {
            this.getView().setVisible(Boolean.FALSE,"tippanel");
            this.getView().setVisible(Boolean.FALSE,"cardpanel");
        }
        // For system persons in edit, the personal fields and the card grid are disabled, and the
        // grid's add and delete buttons are hidden.
        if(issysperson && OperationStatus.EDIT.equals(status)) {
            this.getView().setEnable(Boolean.FALSE,"name","adminororg","phone","email","gender","nation","entryentity");
            this.getView().setVisible(Boolean.FALSE,"newentryitem","deleteentryitem");
        }
        if(OperationStatus.ADDNEW.equals(status)&&!issysperson){
            // Only a new external person gets this title; a new system person keeps the default
            // title.
            this.getView().setFormTitle(new LocaleString(String.format(Locale.ROOT, ResManager.loadKDString("添加外部人员", "BlackListFormPlugin_9", "hr-hpfs-formplugin", new Object[0]))));
        }
    }

    /**
     * Flattens the bill into the parameter map read by `showPersonCard`. Gender and nation are
     * read by name through dotted paths, and assignment by id.
     */
    private Map<String,Object> dyTransferMap(DynamicObject dy){
        Map<String ,Object> resultMap =new HashMap<>();
        resultMap.put("name",dy.getString("name"));
        resultMap.put("empnumber",dy.getString("empnumber"));
        resultMap.put("issysperson",dy.getBoolean("issysperson"));
        resultMap.put("gender",dy.getString("gender.name"));
        resultMap.put("nation",dy.getString("nation.name"));
        resultMap.put("emppicture",dy.getString("emppicture"));
        resultMap.put("assignment",dy.getLong("assignment.id"));
        return resultMap;
    }
    // 显示人员信息卡片
    public void showPersonCard(IFormView view,Map<String,Object> paramMap){
        // The initial capacity of 6 is only a sizing hint; all seven keys are stored.
        Map<String, Object> customParams = new HashMap<>(6);
        customParams.put("name", paramMap.get("name"));
        customParams.put("empnumber", paramMap.get("empnumber"));
        customParams.put("issysperson",paramMap.get("issysperson"));
        customParams.put("gender", paramMap.get("gender"));
        customParams.put("nation", paramMap.get("nation"));
        customParams.put("emppicture", paramMap.get("emppicture"));
        customParams.put("assignment", paramMap.get("assignment"));
        // Embeds `hpfs_simplecard` inside the `cardpanel` container, always in view status.
        FormShowParameter formShowParameter = BlacklistUtils.showFormParam(ShowType.InContainer, "hpfs_simplecard", customParams, "cardpanel");
        formShowParameter.setStatus(OperationStatus.VIEW);
        view.showForm(formShowParameter);
    }



    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate source = (FormOperate)args.getSource();
        final String operateKey = source.getOperateKey();
        final OperationStatus status = this.getView().getFormShowParameter().getStatus();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String email = dataEntity.getString("email");
        String phone = dataEntity.getString("phone");
        String name = dataEntity.getString("name");
        if (OperationStatus.ADDNEW.equals(status)) {
            // The type is recorded here so that `afterDoOperation` can choose the log type once
            // the save has finished.
            operationType = "addnew";
        }
        if (OperationStatus.EDIT.equals(status)) {
            operationType = "edit";
            HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hpfs_blacklist");
            Object pkValue = dataEntity.getPkValue();
            // Re-reads the stored record by primary key, so `sourceDy` holds the values saved
            // before this edit rather than the form's current values.
            // 保存原表单值
            sourceDy=baseServiceHelper.queryOne(pkValue);
            DataEntityState dataEntityState = this.getModel().getDataEntity().getDataEntityState();
            //主表字段是否修改判。
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
            //修改isPropertyChangedForModify的值
            if(!bizChangedProperties.iterator().hasNext()){
                isPropertyChangedForModify=Boolean.FALSE;
            }else {
                isPropertyChangedForModify=Boolean.TRUE;
            }
            //分录字段是否修改判断
            for (DynamicObject dynamicObject : entryentity) {
                Iterable<IDataEntityProperty> entryChangedProperties = dynamicObject.getDataEntityState().getBizChangedProperties();
                if(entryChangedProperties.iterator().hasNext()){
                    isPropertyChangedForModify=Boolean.TRUE;
                }
            }
            // 判断分录数量是否改变，进行操作日志记录。
            DynamicObjectCollection oriEntryEntity = sourceDy.getDynamicObjectCollection("entryentity");
            // Catches added or removed rows, which leave no changed properties on the remaining
            // rows.
            if(oriEntryEntity.size() != entryentity.size()){
                isPropertyChangedForModify=Boolean.TRUE;
            }

        }
        // Switching a view-mode form to edit and refreshing it reruns `afterBindData` under edit
        // status, which applies the edit layout.
        if("modify".equals(operateKey)&&OperationStatus.VIEW.equals(status)){
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            this.getView().sendFormAction(this.getView());
            this.getView().invokeOperation("refresh");
        }
        if("save".equals(operateKey)){
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");

            // Counts rows with a card type selected and rows with a card number, each counted
            // separately.
            long cardtypeSize = entryentity.stream().filter(o -> o.getLong("cardtype.id") != 0).count();
            long cardnumberSize = entryentity.stream().filter(o -> HRStringUtils.isNotEmpty(o.getString("cardnumber"))).count();
            //联系电话、邮箱、证件信息至少填写一项
            if (HRStringUtils.isEmpty(phone)&&HRStringUtils.isEmpty(email)&&cardtypeSize==0&&cardnumberSize==0){
                this.getView().showErrorNotification(ResManager.loadKDString("联系电话、邮箱、证件信息至少填写一项。", "BlackListFormPlugin_10", "hr-hpfs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            if(!CollectionUtils.isEmpty(entryentity)) {
                // 重复性校验
                Set<String> duplicateCardSet = new HashSet<>();
                // 当证件类型id和证件号码都为空的时候，不进行下面判断，只有有一个为空的时候进行判断。(避免正常保存的数据校验证件类型和证件号码唯一)
                if (cardtypeSize!=0 || cardnumberSize!=0) {
                    for (DynamicObject dy : entryentity) {
                        if (HRObjectUtils.isEmpty(dy.getDynamicObject("cardtype"))||HRStringUtils.isEmpty(dy.getString("cardnumber"))) {
                            this.getView().showErrorNotification(ResManager.loadKDString("请填写完整的证件类型和证件号码。", "BlackListFormPlugin_0", "hr-hpfs-formplugin", new Object[0]));
                            args.setCancel(true);
                        }

                        // Once any check has cancelled the save, `args.cancel` stays true, so the
                        // remaining duplicate and format checks on later rows are skipped.
                        // Duplicate card types are compared by type name.
                        if (!args.cancel && !duplicateCardSet.add(dy.getString("cardtype.name"))) {
                            this.getView().showErrorNotification(ResManager.loadKDString("证件类型不允许重复。", "BlackListFormPlugin_1", "hr-hpfs-formplugin", new Object[0]));
                            args.setCancel(true);
                        }

                        // 身份证证件校验
                        if (!args.cancel && HPFSBlackListConstants.CARD_TYPE_1010.equals(dy.getLong("cardtype.id"))
                            && !BlacklistUtils.validateIdentityCardNo(null, "CN01", dy.getString("cardnumber"))) {
                            this.getView().showErrorNotification(ResManager.loadKDString("身份证证件号码格式不正确，请检查。", "BlackListFormPlugin_2", "hr-hpfs-formplugin", new Object[0]));
                            args.setCancel(true);
                        }
                    }
                }
            }
            // 唯一性验证及提示
            validateUniqueAndShowAddFailForm(dataEntity, args);

            if(OperationStatus.ADDNEW.equals(status)){
                Boolean issysperson = dataEntity.getBoolean("issysperson");
                // New system persons are matched by notification instead of the add-failure
                // dialog. The card loop stops at the first hit and reports the row as 1-based
                // `i+1`.
                if(issysperson){
                    for(int i = 0; i<entryentity.size(); i++){
                        //按证件类型和证件号码联合查询是否存在数据，如果存在，提示
                        DynamicObject dynamicObject=entryentity.get(i);
                        long cardId=dynamicObject.getLong("cardtype.id");
                        String cardnumber=dynamicObject.getString("cardnumber");
                        List<Map<String, Object>> dyLists = BlacklistUtils.queryBlackListByCardInfo(name, cardId, cardnumber);
                        if (!CollectionUtils.isEmpty(dyLists)) {
                            this.getView().showErrorNotification(
                               ResManager.loadKDString("根据您输入的姓名和第%s行的证件信息，系统识别出该人员已经在黑名单中，请确认。", "BlackListFormPlugin_6", "hr-hpfs-formplugin", new Object[]{i+1}));
                            args.setCancel(true);
                            break;
                        }
                    }
                    //按姓名和手机号联合查询是否存在数据，如果存在，提示：
                    List<Map<String, Object>> phoneResultList = BlacklistUtils.queryBlackListByContactNum(name, "phone", phone);
                    if (!CollectionUtils.isEmpty(phoneResultList)) {
                        this.getView().showErrorNotification(
                                ResManager.loadKDString("根据您输入的姓名和电话号码，系统识别出改人员已经在黑名单中，请确认。", "BlackListFormPlugin_7", "hr-hpfs-formplugin", new Object[0]));
                        args.setCancel(true);
                    }
                    //按姓名和邮箱联合查询是否存在数据，如果存在，提示：
                    if (HRStringUtils.isNotEmpty(email)){
                        List<Map<String, Object>> emailResultList =  BlacklistUtils.queryBlackListByContactNum(name, "email", email);
                        if (!CollectionUtils.isEmpty(emailResultList)) {
                            this.getView().showErrorNotification(
                                    ResManager.loadKDString("根据您输入的姓名和邮箱，系统识别出该人员已经在黑名单中，请确认。", "BlackListFormPlugin_8", "hr-hpfs-formplugin", new Object[0]));
                            args.setCancel(true);
                        }
                    }

                }
                // Stamps `datasource` "1" and derives `issysperson` from whether an employee is
                // linked. This runs even if the save has been cancelled.
                this.getModel().setValue("datasource", "1");
                if ( HRObjectUtils.isEmpty(this.getModel().getDataEntity().getDynamicObject("employee"))) {
                    this.getModel().setValue("issysperson", Boolean.FALSE);
                }else{
                    this.getModel().setValue("issysperson", Boolean.TRUE);
                }
            }

        }
    }

    /**
     * Only external persons are checked here. Lookups run in order — name plus phone, each card
     * row, then name plus email — and stop at the first hit. The dialog shows the first matching
     * row, and the save is cancelled. For example, editing record 100, whose phone matches only
     * itself, leaves an empty list after the self-exclusion, so the save proceeds.
     */
    private void validateUniqueAndShowAddFailForm(DynamicObject dataEntity, BeforeDoOperationEventArgs args) {
        Boolean issysperson = dataEntity.getBoolean("issysperson");
        //系统人员不需要进行唯一性验证
        if (issysperson) {
            return;
        }
        String email = dataEntity.getString("email");
        String phone = dataEntity.getString("phone");
        String name = dataEntity.getString("name");
        long id = dataEntity.getLong("id");

        //按姓名和手机号联合查询是否存在数据，如果存在，提示：
        if (HRStringUtils.isNotEmpty(phone)) {
            List<Map<String, Object>> phoneResultList = BlacklistUtils.queryBlackListByContactNum(name, "phone", phone);
            // An unsaved bill has id 0, so nothing is excluded; every match counts as a conflict.
            if (id != 0) {
                // 编辑页面需要排除自身
                phoneResultList.removeIf(o -> Long.parseLong(o.get("id").toString()) == id);
            }
            if (!CollectionUtils.isEmpty(phoneResultList)) {
               showAddFailForm(phoneResultList);
                args.setCancel(true);
                return;
            }
        }

        //按证件类型和证件号码联合查询是否存在数据，如果存在，提示
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
        for (DynamicObject dynamicObject : entryentity) {
            long cardId = dynamicObject.getLong("cardtype.id");
            String cardnumber = dynamicObject.getString("cardnumber");
            List<Map<String, Object>> dyLists = BlacklistUtils.queryBlackListByCardInfo(name, cardId, cardnumber);
            // Same self-exclusion as the phone check: ids in the query result are compared as
            // parsed longs.
            if (id != 0) {
                // 编辑页面需要排除自身
                dyLists.removeIf(o -> Long.parseLong(o.get("id").toString()) == id);
            }
            if (!CollectionUtils.isEmpty(dyLists)) {
                showAddFailForm(dyLists);
                args.setCancel(true);
                return;
            }
        }
        //按姓名和邮箱联合查询是否存在数据，如果存在，提示：
        if (HRStringUtils.isNotEmpty(email)) {
            List<Map<String, Object>> emailResultList = BlacklistUtils.queryBlackListByContactNum(name,"email",email);
            if (id != 0) {
                // 编辑页面需要排除自身
                emailResultList.removeIf(o -> Long.parseLong(o.get("id").toString()) == id);
            }
            if (!CollectionUtils.isEmpty(emailResultList)) {
                showAddFailForm(emailResultList);
                args.setCancel(true);
            }
        }
    }

    /**
     * Only the first row's id is passed, as a string; `BlackAddFailPlugin` parses it back with
     * `Long.valueOf`.
     */
    private void showAddFailForm(List<Map<String, Object>> resultList) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hpfs_blackaddfail");
        parameter.setCustomParam("blackId", String.valueOf(resultList.get(0).get("id")));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        super.afterDoOperation(afterDoOperationEventArgs);
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // 保存未成功时不记录日志
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        // A new bill is logged as type "1", with no previous record.
        if("save".equals(operateKey) && "addnew".equals(operationType)){
            DynamicObject dataEntity = this.getModel().getDataEntity();
            BlacklistUtils.saveBlacklistOperationLog(BlackListLogEnum.ADD.getValue(),dataEntity,null);
        }
        // An edit is logged as type "3" only when `beforeDoOperation` detected a change.
        // `sourceDy` supplies the pre-edit values for the comparison.
        if("save".equals(operateKey) && "edit".equals(operationType) && isPropertyChangedForModify){
            DynamicObject dataEntity = this.getModel().getDataEntity();
            BlacklistUtils.saveBlacklistOperationLog(BlackListLogEnum.UPDATE.getValue(),dataEntity,sourceDy);
        }
    }


}
