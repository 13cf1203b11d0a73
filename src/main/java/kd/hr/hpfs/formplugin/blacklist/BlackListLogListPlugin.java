/*
 * Fills the "viewlog" column of blacklist operation-log rows, but only for rows whose operation is
 * the update value. That column then shows the update value, and other rows are left to the
 * default formatting.
 */
package kd.hr.hpfs.formplugin.blacklist;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hpfs.common.enums.BlackListLogEnum;

/**
 * @Description: 黑名单日志列表插件
 */
public final class BlackListLogListPlugin extends AbstractListPlugin {

    /**
     * 发起数据包事件
     */
    @Override
    public void packageData(PackageDataEvent e) {
        // 判断是否是黑名单修改日志
        if (BlackListLogEnum.UPDATE.getValue().equals(e.getRowData().getString("operation")) &&
                e.getSource() instanceof ColumnDesc){
            ColumnDesc columnDesc = (ColumnDesc) e.getSource();
            String fieldName = columnDesc.getKey();
            // 如果当前操作列是查看详情
            if ("viewlog".equals(fieldName)){
                e.setFormatValue(BlackListLogEnum.UPDATE.getValue());
            }
        }
        // The override sets the format value before the base packaging runs.
        super.packageData(e);
    }
}
