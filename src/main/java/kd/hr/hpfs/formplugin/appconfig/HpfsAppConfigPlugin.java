/*
 * Keeps two groups of check boxes mutually exclusive: the compliant and non-compliant salary field
 * sets from HPFSParamsConfigConstants. On bind, and whenever a field in either set changes,
 * refreshSalaryMutexState reads both groups. If one group has a ticked box, every box in the other
 * group is unticked and disabled; if neither has one, both groups are enabled. The compliant group
 * wins when loaded data already has ticks in both groups.
 */
package kd.hr.hpfs.formplugin.appconfig;

import java.util.EventObject;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.sdk.hr.hpfs.common.constants.HPFSParamsConfigConstants;

public class HpfsAppConfigPlugin extends AbstractBasePlugIn {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 页面加载时刷新薪酬数据互斥状态
        refreshSalaryMutexState();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();

        // 检测是否是薪酬相关字段被修改
        if (HPFSParamsConfigConstants.SALARY_COMP_FIELDS.contains(fieldKey)
                || HPFSParamsConfigConstants.SALARY_NOCOMP_FIELDS.contains(fieldKey)) {
            // Changes to fields outside both sets never trigger a refresh.
            refreshSalaryMutexState();
        }
    }

    /**
     * 刷新薪酬互斥状态，实现"只能选一组，否则全部可选"的效果
     */
    private void refreshSalaryMutexState() {
        // 检测合规薪酬是否有选中
        boolean compAnyChecked = isAnyChecked(HPFSParamsConfigConstants.SALARY_COMP_FIELDS);
        // 检测非合规薪酬是否有选中
        boolean nocompAnyChecked = isAnyChecked(HPFSParamsConfigConstants.SALARY_NOCOMP_FIELDS);

        // This branch is tested first, so if both groups hold ticks the non-compliant ones are
        // cleared. For example, comp = {true, false} and nocomp = {true} leaves nocomp false and
        // disabled.
        if (compAnyChecked) {
            // 情况1：薪酬数据合规有选，清空并禁用非合规薪酬，启用合规薪酬
            clearAndDisableFields(HPFSParamsConfigConstants.SALARY_NOCOMP_FIELDS);
            enableFields(HPFSParamsConfigConstants.SALARY_COMP_FIELDS);
        } else if (nocompAnyChecked) {
            // 情况2：薪酬数据非合规有选，清空并禁用合规薪酬，启用非合规薪酬
            clearAndDisableFields(HPFSParamsConfigConstants.SALARY_COMP_FIELDS);
            enableFields(HPFSParamsConfigConstants.SALARY_NOCOMP_FIELDS);
        } else {
            // 情况3：两组均未选中，启用全部字段
            enableFields(HPFSParamsConfigConstants.SALARY_COMP_FIELDS);
            enableFields(HPFSParamsConfigConstants.SALARY_NOCOMP_FIELDS);
        }
    }

    /**
     * 检查指定字段中是否有任一字段被选中
     *
     * @param fieldKeys 需要检查的字段key集合
     * @return true表示有任一字段被选中，false表示全都未被选中
     */
    private boolean isAnyChecked(Set<String> fieldKeys) {
        for (String fieldKey : fieldKeys) {
            Object value = this.getModel().getValue(fieldKey);
            // Boolean.TRUE.equals counts a null or non-boolean value as unticked.
            if (Boolean.TRUE.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 取消选中并禁用指定字段集合中的字段
     *
     * @param fieldKeys 需要处理的字段key集合
     */
    private void clearAndDisableFields(Set<String> fieldKeys) {
        for (String fieldKey : fieldKeys) {
            // 如果字段被选中，则取消选中
            if (Boolean.TRUE.equals(this.getModel().getValue(fieldKey))) {
                // Only ticked fields are written. A nested refresh caused by this change finds the
                // cleared group all false and the other group still ticked, so it writes nothing
                // further.
                this.getModel().setValue(fieldKey, false);
            }
            // 禁用字段
            this.getView().setEnable(false, fieldKey);
        }
    }

    /**
     * 启用指定字段集合中的字段
     *
     * @param fieldKeys 需要处理的字段key集合
     */
    private void enableFields(Set<String> fieldKeys) {
        for (String fieldKey : fieldKeys) {
            // 启用字段
            this.getView().setEnable(true, fieldKey);
        }
    }

}
