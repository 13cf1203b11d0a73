/*
 * Runs the blacklist list page. It allows only one record at a time for modify, unless the page
 * was entered through the name hyperlink. It opens bills read-only after such a hyperlink click.
 * After successful operations it opens the log list, the remove dialog or the add-person dialog.
 * The custom parameter "isHyperLink" on this list's own show parameter is the shared state:
 * billListHyperLinkClick sets it, and beforeDoOperation and beforeShowBill read it, so the click
 * must come first for view mode to apply; beforeShowBill clears it once the clicked bill opens.
 * The dialogs report back through closedCallBack using the action ids "confirmremove" and
 * "confirmadd", and every close refreshes the list.
 */
package kd.hr.hpfs.formplugin.blacklist;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hpfs.business.domain.utils.BlacklistUtils;

/**
 * @Description: 黑名单列表插件
 */
public final class BlackListListPlugin extends HRDataBaseList {

    /**
     * 列表超链接点击
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        // Only a click on the "name" column sets the flag; clicks on other columns leave it as it
        // was.
        if (HRStringUtils.equals(fieldName,"name")){
            // 超链接过去
            this.getView().getFormShowParameter().setCustomParam("isHyperLink",Boolean.TRUE);
        }
    }

    /**
     * 列表操作前事件处理，包含列表操作及表单操作
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast assumes the operation source is always a FormOperate.
        FormOperate source = (FormOperate)args.getSource();
        // 获取操作标识
        String operateKey = source.getOperateKey();
        IFormView view = this.getView();
        // Only a list view has selected rows, so in any other view the operation goes on without
        // the single-row check.
        if(view instanceof IListView){
            IListView listView = (IListView)view;
            // 获取所有选中的行
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // 获取是否超链接进入的参数
            Boolean isHyperLink = this.getView().getFormShowParameter().getCustomParam("isHyperLink");
            // 获取选中的集合
            Set<Object> pkList = selectedRows.stream()
                    .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
            // The set keeps one entry per primary key, so several selected rows sharing one key
            // count once. Example: two different records selected with the flag null gives size 2,
            // so the error shows and modify is cancelled; once the flag is true, the same
            // selection passes.
            if ("modify".equals(operateKey) && pkList.size() > 1 && (HRObjectUtils.isEmpty(isHyperLink) || !isHyperLink)){
                this.getView().showErrorNotification(ResManager.loadKDString("仅支持单个数据修改。","BlackListListPlugin_0", "hr-hpfs-formplugin",new Object[0]));
                // Cancelling here stops the modify operation, so no edit form opens.
                args.setCancel(true);
            }
        }
    }

    /**
     * 关闭回调监听
     * @param closedCallBackEvent 事件参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // 判断是否移除成功
        if ("confirmremove".equals(actionId) && "rmconfirm".equals(String.valueOf(closedCallBackEvent.getReturnData()))){
            this.getView().showSuccessNotification(ResManager.loadKDString("移除成功。","BlackListListPlugin_1", "hr-hpfs-formplugin",new Object[0]));
        }
        // 判断是否添加成功
        if ("confirmadd".equals(actionId) && "addconfirm".equals(String.valueOf(closedCallBackEvent.getReturnData()))){
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。","BlackListListPlugin_2", "hr-hpfs-formplugin",new Object[0]));
        }
        // 刷新页面数据
        this.getView().invokeOperation("refresh");
    }

    /**
     * 打开单据之前
     */
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        BillShowParameter parameter = evt.getParameter();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The parameter is absent until a hyperlink click sets it, so the null check stops
        // unboxing null from throwing.
        Boolean isHyperLink = formShowParameter.getCustomParam("isHyperLink");
        // Without the flag the bill keeps whatever status the framework gave it.
        if (isHyperLink != null && isHyperLink){
            // 查看详情
            parameter.setStatus(OperationStatus.VIEW);
            // 超链接只作用于本次打开
            formShowParameter.setCustomParam("isHyperLink", Boolean.FALSE);
        }
    }

    /**
     * 操作后
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        IFormView view = this.getView();
        // A null or failed result skips every follow-up action below.
        if (operationResult != null && operationResult.isSuccess()) {
            // 操作标识
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            if ("showlog".equals(operateKey)){
                // 查看日志
                ListShowParameter formShowParameter = new ListShowParameter();
                // The log list opens in a new main tab as a generic "bos_list" form that shows
                // "hpfs_blacklistlog" bills.
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setFormId("bos_list");
                formShowParameter.setBillFormId("hpfs_blacklistlog");
                this.getView().showForm(formShowParameter);
            }
            if ("rmblacklist".equals(operateKey) && view instanceof IListView){
                // 移除操作
                IListView listView = (IListView)view;
                // 获取所有选中的行
                ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                // 获取选中的集合
                Set<Object> pkList = selectedRows.stream()
                        .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
                Map<String,Object> paramMap = new HashMap<>();
                // The selected primary keys go to the removal form under the key "ids".
                paramMap.put("ids",pkList);
                // 参数
                FormShowParameter formShowParameter =
                        BlacklistUtils.showFormParam(ShowType.Modal,"hpfs_rmblacklist",paramMap,"");
                // 移除操作的关闭回调
                CloseCallBack del_operation = new CloseCallBack(this,"confirmremove");
                // The "confirmremove" id lets closedCallBack find out whether the removal dialog
                // returned "rmconfirm".
                BlacklistUtils.showForm(formShowParameter,view,del_operation);
            }
            if ("addsysperson".equals(operateKey)){
                // 打开添加人员表单
                FormShowParameter formShowParameter =
                        BlacklistUtils.showFormParam(ShowType.Modal,"hpfs_addsysperson",new HashMap<>(),"");
                // 添加操作的关闭回调
                CloseCallBack add_operation = new CloseCallBack(this,"confirmadd");
                // The add dialog gets an empty parameter map, and its "confirmadd" id is matched
                // in closedCallBack against the "addconfirm" return value.
                BlacklistUtils.showForm(formShowParameter,view,add_operation);
            }
        }
    }
}
