/*
 * Change bill list that opens the change record linked to the selected bill in a new main tab
 * after a successful query_affrecord operation. It reads only the bill's affrecord field by
 * primary key. An error notification stops it when more than one row is selected or no change
 * record exists yet.
 */
package kd.hr.hpfs.formplugin;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 新变动单模版列表
 */
public final class PerChgNewBillTplList extends HRDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // 生成变动记录成功后进入变动记录单据页
        if(HRStringUtils.equals(operateKey, "query_affrecord")
                && args.getOperationResult() != null
                && args.getOperationResult().isSuccess()){
            // Only one selected row is handled; with two or more the user is asked to act on a
            // single record.
            int selSize = this.getSelectedRows().size();
            if(selSize > 1){
                this.getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "PerChgNewBillTplList_1", "hr-hpfs-formplugin", new Object[0]));
                return;
            }
            Object pkVal = this.getSelectedRows().get(0).getPrimaryKeyValue();
            String entityId = ((IListView) this.getView()).getBillFormId();
            // The bill entity id comes from the list view, so the query targets whatever bill type
            // this list shows.
            DynamicObject billDy = RepositoryUtils.queryDynamicObject(entityId, "affrecord", new QFilter[]{new QFilter("id","=", pkVal)});
            long affRecordId = billDy.getLong("affrecord");
            // An affrecord of 0 means no change record has been generated for this bill yet.
            if(affRecordId == 0){
                this.getView().showErrorNotification(ResManager.loadKDString("单据未生成变动记录，无法查看人员同步明细。", "PerChgNewBillTplList_2", "hr-hpfs-formplugin", new Object[0]));
                return;
            }
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("hpfs_chgrecord");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setHasRight(Boolean.TRUE);
            // Joining the bill's key with this list's page id gives a page id unique to that bill
            // and list page.
            showParameter.setPageId(pkVal.toString() + this.getView().getPageId());
            // The form opened is the change record itself (hpfs_chgrecord), keyed by affRecordId,
            // not the bill.
            showParameter.setPkId(affRecordId);
            this.getView().showForm(showParameter);
        }
    }
}
