/*
 * Ties the position section's primary flag to the assignment change type. Whenever ba_a_chgtype
 * takes a new value, ba_po_isprimary becomes true only for code "2" and false otherwise. Empty
 * change sets and no-op changes are skipped first.
 */
package kd.hr.hpfs.formplugin;

import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 异动单编辑插件
 */
public class PerChgPartBillTplEdit extends AbstractBillPlugIn {

    private static final Log LOG = LogFactory.getLog(PerChgPartBillTplEdit.class);

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldName = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        if (changeSet == null || changeSet.length == 0) {
            return;
        }
        // 忽略新旧值相同的事件触发
        if(Objects.nonNull(changeSet[0].getNewValue())
                && changeSet[0].getNewValue().equals(changeSet[0].getOldValue())){
            return;
        }
        if (HRStringUtils.equals(fieldName, "ba_a_chgtype")) {
            IDataModel dataModel = this.getModel();
            // The code is read back from the data entity after the change. For example, "2" gives
            // true, while "0" or empty gives false.
            String baAChgType = dataModel.getDataEntity().getString("ba_a_chgtype");
            boolean isPrimary = HRStringUtils.equals(baAChgType, "2");
            dataModel.setValue("ba_po_isprimary", isPrimary);
            LOG.info("set ba_po_isprimary is {}", isPrimary);
        }
    }
}
