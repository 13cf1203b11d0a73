/*
 * Backs the dialog that confirms removal of blacklist records, whose ids arrive in the "ids"
 * custom parameter. Before binding, it shows how many records were selected and hides the tip
 * panel for a single record. After a successful rmconfirm, it sets each record's businessstatus to
 * "2" with modifier and time, updates them, and writes one removal log ("2") per record. It then
 * returns the operate key to the parent and closes; a failure rolls back and keeps the dialog open.
 */
package kd.hr.hpfs.formplugin.blacklist;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hpfs.business.domain.utils.BlacklistUtils;
import kd.hr.hpfs.common.enums.BlackListLogEnum;

/**
 * 移除前确认表单
 */
public final class ConfirmRemoveFormPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object ids = formShowParameter.getCustomParam("ids");
        // When ids is not a List, the label and panel are left as they are.
        if (ids instanceof List) {
            int size = ((List<?>) ids).size();
            Label tipLabel = this.getView().getControl("tiplabel");
            if (!HRObjectUtils.isEmpty(tipLabel)) {
                tipLabel.setText(ResManager.loadKDString("你已选中%s人，请填写移除原因。",
                        "ConfirmRemoveFormPlugin_0", "hr-hpfs-formplugin", size));
            }

            if (size == 1) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"tippanel"});
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object ids = formShowParameter.getCustomParam("ids");
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (operationResult.isSuccess() && "rmconfirm".equals(operateKey)) {
            if (ids instanceof List) {
                // The update and the logs share a new transaction. An exception marks it for
                // rollback, shows an error and keeps the dialog open.
                TXHandle required = TX.requiresNew();
                try {
                    List<Object> pkList = (List<Object>) ids;
                    HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hpfs_blacklist");
                    DynamicObject[] dynamicObjects = baseServiceHelper.loadDynamicObjectArray(pkList.toArray());
                    Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
                        dynamicObject.set("businessstatus", "2");
                        dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
                        dynamicObject.set("modifytime", new Date());
                    });
                    baseServiceHelper.update(dynamicObjects);
                    Arrays.stream(dynamicObjects).forEach(dy -> {
                        // The dialog's own data entity is passed to the log call alongside each
                        // removed record.
                        DynamicObject rmDy = this.getModel().getDataEntity();
                        Map<String, Object> logResult = BlacklistUtils.saveBlacklistOperationLog(BlackListLogEnum.REMOVE.getValue(), dy, rmDy);
                        if (logResult.get("success") instanceof Boolean && !(Boolean) logResult.get("success")) {
                            // A failed log only shows a notification and does not roll back the
                            // status update.
                            this.getView().showErrorNotification("fail to remove person for log exe");
                        }
                    });
                } catch (Exception ex) {
                    required.markRollback();
                    this.getView().showErrorNotification(ResManager.loadKDString("移除失败。",
                            "ConfirmRemoveFormPlugin_1", "hr-hpfs-formplugin"));
                    return;
                } finally {
                    required.close();
                }

                this.getView().returnDataToParent(operateKey);
                this.getView().close();
            }
        }
    }
}
