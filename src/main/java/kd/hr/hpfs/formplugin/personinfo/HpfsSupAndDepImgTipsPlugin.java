/*
 * Fills a card of labels for one employee-position relation, whose id arrives in the custom
 * parameter "empposrel". Name and number come straight from custom parameters. Department, post
 * type and position or job come from the record loaded from "hrpi_empposorgrel" by that id.
 * setLabelValue writes each value into its label, or hides the label when the value is empty, so
 * only details that exist are shown.
 */
package kd.hr.hpfs.formplugin.personinfo;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;

public final class HpfsSupAndDepImgTipsPlugin  extends HRDynamicFormBasePlugin {
    private static final String NAME = "lbl_name";
    private static final String NUMBER = "lbl_number";
    private static final String DEPARTMENT = "lbl_department";
    private static final String POST_PATTERN = "lbl_postpattern";
    private static final String POSITION = "lbl_position";
    private static final String POST_TYPE = "lbl_postype";

    @Override
    public void beforeBindData(final EventObject evt) {
        super.beforeBindData(evt);

        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Map<String,Object > customParams = formShowParameter.getCustomParams();
        String id = (String) customParams.get("empposrel");
        // A missing id, or the literal text "null", stops binding before any label is touched. A
        // non-numeric id would make Long.parseLong throw.
        if (HRStringUtils.isEmpty(id) || HRStringUtils.equals("null", id)){
            return;
        }
        String name = (String) customParams.get("name");
        String number = (String) customParams.get("number");
        setLabelValue( view, NAME , name);
        setLabelValue(view, NUMBER , number);

        DynamicObject personInfo = RepositoryUtils.queryById("hrpi_empposorgrel", Long.parseLong(id));
        // If no record is found, only name and number are set and the other labels are left
        // untouched.
        if (personInfo != null) {
            setLabelValue(view, DEPARTMENT, personInfo.get("adminorg.name"));
            setLabelValue(view, POST_TYPE, personInfo.get("postype.name"));
            DynamicObject position = personInfo.getDynamicObject("position");
            DynamicObject job = personInfo.getDynamicObject("job");
            String positionTypeName = "";
            // Position wins over job: when both are set, only the position name is shown, with the
            // position prefix in the pattern label. With neither set, the pattern label receives
            // "" and is hidden.
            if (position != null) {
                // 岗位：岗位名称
                positionTypeName = ResManager.loadKDString("岗位：", "HpfsSupAndDepImgTipsPlugin_0", "hr-hpfs-formplugin", new Object[0]);
                setLabelValue(view, POSITION, position.get("name"));
            } else if (job != null) {
                // 职位：职位名称
                positionTypeName = ResManager.loadKDString("职位：", "HpfsSupAndDepImgTipsPlugin_1", "hr-hpfs-formplugin", new Object[0]);
                setLabelValue(view, POSITION, job.get("name"));
            }
            setLabelValue(view, POST_PATTERN, positionTypeName);
        }
    }

    //赋值及空值隐藏处理
    public void setLabelValue(IFormView formView, String labelName, Object labelText){
        // A label missing from the layout is skipped, so forms lacking some of these labels still
        // bind.
        Label label = formView.getControl(labelName);
        if(label == null){
            return;
        }

        // An empty value hides the label instead of clearing its text. Nothing here makes a hidden
        // label visible again.
        if(HRObjectUtils.isEmpty(labelText)){
            formView.setVisible(Boolean.FALSE, new String[]{labelName});
        }else {
            label.setText(labelText.toString());
        }
    }

}
