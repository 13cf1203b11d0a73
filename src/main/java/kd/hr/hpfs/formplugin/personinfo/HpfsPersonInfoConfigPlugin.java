/*
 * Keeps a pair of prior-assignment checkboxes in step with the chosen view scope. Each scope shows
 * at most one of the pair, and on a change the value is copied into whichever one becomes visible,
 * so the user keeps seeing the same choice. beforeBindData fills the explanatory text and applies
 * the rules without copying. propertyChanged reapplies them with copying and mirrors edits on the
 * copy back into the original.
 */
package kd.hr.hpfs.formplugin.personinfo;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hpfs.business.domain.utils.HpfsPersonInfoParamUtil;

/**
 * 员工信息查看配置
 *
 */
public class HpfsPersonInfoConfigPlugin extends HRDynamicFormBasePlugin {

    private static final String TEXT_FIELD = "textfield";

    private static final String EMP_EXP_TYPE = "empexptype";

    private static final String IS_INCLUDE_BEFORE = "isincludebefore";

    private static final String IS_INCLUDE_BEFORE_COPY = "isincludebeforecopy";

    private static final String SOURCE_TYPE_BEFORE_BIND = "0";

    private static final String SOURCE_TYPE_PROPERTY_CHANGE = "1";

    @Override
    public void beforeBindData(EventObject e) {
        getModel().setValue(TEXT_FIELD, ResManager.loadKDString("由于企业管理或数据安全需要，不同任职部门的不同HR人员查看员工信息时，需要查看不同的任职范围。请根据企业需要，完成配置。", "HpfsPersonInfoConfigPlugin_0", "hr-hpfs-formplugin", new Object[0]));
        // Passing "0" only toggles visibility, so values loaded with the record are left as
        // stored.
        setIsIncludeBefore(EMP_EXP_TYPE, SOURCE_TYPE_BEFORE_BIND);
    }

    private void setIsIncludeBefore(String expType, String sourceType) {
        // 查看范围为全部时，新任职属性才可见
        Object value = getModel().getValue(expType);
        // A null or non-string scope value leaves both fields untouched, visibility included.
        if (value instanceof String) {

            String valueString = (String)value;
            if (HpfsPersonInfoParamUtil.EmpExpTypeEnum.ALL.getValue().equals(valueString)) {
                getView().setVisible(true, IS_INCLUDE_BEFORE);
                getView().setVisible(false, IS_INCLUDE_BEFORE_COPY);
                // On a scope change the copy's value moves into the original, so switching from
                // the department scope to ALL keeps the user's earlier tick.
                if (SOURCE_TYPE_PROPERTY_CHANGE.equals(sourceType)) {
                    getModel().setValue(IS_INCLUDE_BEFORE, getModel().getValue(IS_INCLUDE_BEFORE_COPY));
                }
                // 查看范围为仅本部门、包括全部上下级部门时
            } else if (HpfsPersonInfoParamUtil.EmpExpTypeEnum.ONLY_AND_BEFORE_DEPT.getValue().equals(valueString)) {
                // 新任职属性隐藏
                getView().setVisible(false, IS_INCLUDE_BEFORE);
                getView().setVisible(true, IS_INCLUDE_BEFORE_COPY);
                // The reverse copy makes the now-visible copy show the original's value.
                if (SOURCE_TYPE_PROPERTY_CHANGE.equals(sourceType)) {
                    getModel().setValue(IS_INCLUDE_BEFORE_COPY, getModel().getValue(IS_INCLUDE_BEFORE));
                }
            } else {
                // 新任职属性值置为否
                getModel().setValue(IS_INCLUDE_BEFORE, false);
                // Both flags are cleared, so any other scope never keeps a prior-assignment flag.
                getModel().setValue(IS_INCLUDE_BEFORE_COPY, false);
                // 新任职属性不可见
                getView().setVisible(false, IS_INCLUDE_BEFORE);
                getView().setVisible(false, IS_INCLUDE_BEFORE_COPY);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        switch (name) {
            case EMP_EXP_TYPE:
                setIsIncludeBefore(EMP_EXP_TYPE, SOURCE_TYPE_PROPERTY_CHANGE);
                this.getView().updateView(IS_INCLUDE_BEFORE);
                break;
            case IS_INCLUDE_BEFORE_COPY:
                // Edits made on the visible copy are written to the original, which is the field
                // refreshed in both cases.
                getModel().setValue(IS_INCLUDE_BEFORE, getModel().getValue(IS_INCLUDE_BEFORE_COPY));
                this.getView().updateView(IS_INCLUDE_BEFORE);
                break;
            default:
                break;
        }
    }
}
