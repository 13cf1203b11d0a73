/*
 * Masks fields on the current form when the "desensitize_enable" switch is true. The configs are a
 * JSON list of per-page groups stored under the app id plus "_desensitize_field". The group whose
 * show-page key equals this entity's name supplies the field configs, and each one present on the
 * form goes to dealDesensitizeField. Controls ending in "_eye" are created here as clickable
 * vectors. Clicking one writes the model's real value back to the field's display.
 */
package kd.hr.hpfs.formplugin.privacy;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hpfs.business.application.service.config.IDevParamConfigService;
import kd.hr.hpfs.common.model.privacy.DesensitizeInfoGroup;

/**
 * 通用字段脱敏动态表单插件
 */

public final class AbstractDesensitizeFieldPlugin extends AbstractDesensitizeFieldCommonPlugin {

    private static final Log LOG = LogFactory.getLog(AbstractDesensitizeFieldPlugin.class);

    private static final String EYE = "_eye";

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        String[] entityIds = getView().getEntityId().split("_");
        // The app id is the text before the first underscore of the entity id: entity id
        // "abc_person" gives "abc". With no underscore, the whole id is used.
        String appId = ArrayUtils.isEmpty(entityIds)? getView().getFormShowParameter().getAppId():entityIds[0];

        LOG.info("AbstractDesensitizeFieldPlugin appId== [{}]", appId);

        if(StringUtils.isBlank(appId)){
            return;
        }

        String enable = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("desensitize_enable");

        LOG.info("AbstractDesensitizeFieldPlugin desensitize_enable== [{}]", enable);

        // parseBoolean returns false for null or any text other than "true" in any case, so
        // masking stays off unless the switch is set.
        if(!Boolean.parseBoolean(enable)){
            return;
        }

        if(OperationStatus.ADDNEW.equals(getView().getFormShowParameter().getStatus())){
            LOG.info("AbstractDesensitizeFieldPlugin OperationStatus.ADDNEW ,showPageKey==[{}]",
                    getModel().getDataEntityType().getName());
            return;
        }

        String configs = IDevParamConfigService.getInstance().queryLargeBusinessValueByBusinessKey(appId + "_desensitize_field");

        LOG.info("AbstractDesensitizeFieldPlugin configs== [{}]", configs);

        if(StringUtils.isBlank(configs)){
            return;
        }

        List<DesensitizeInfoGroup> desensitizeInfoGroups = JSON.parseArray(configs, DesensitizeInfoGroup.class);

        String showPageKey = getModel().getDataEntityType().getName();
        // Only the first group matching this entity name is used; any later duplicates are
        // ignored.
        Optional<DesensitizeInfoGroup> desensitizeInfoGroupOptional =
                desensitizeInfoGroups.stream()
                        .filter(group -> showPageKey.equals(group.getShowPageKey())).findFirst();
        if (!desensitizeInfoGroupOptional.isPresent()) {
            return;
        }

        DesensitizeInfoGroup desensitizeInfoGroup = desensitizeInfoGroupOptional.get();
        List<DesensitizeInfoGroup.DesensitizeInfoGroupField> desensitizeInfoGroupFields =
                desensitizeInfoGroup.getDesensitizeInfoGroupFields();

        DataEntityPropertyCollection showProperties = this.getModel().getDataEntityType().getProperties();

        for (DesensitizeInfoGroup.DesensitizeInfoGroupField pageKeyDesensitizeInfoGroupField : desensitizeInfoGroupFields) {
            String showFieldKey = pageKeyDesensitizeInfoGroupField.getShowFieldKey();

            if(!showProperties.containsKey(showFieldKey)){
                continue;
            }

            dealDesensitizeField(pageKeyDesensitizeInfoGroupField, showFieldKey);
        }

    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        // Eye icons are inserted at runtime by the parent class, so their controls are built here.
        // Registering this plugin as their click listener routes taps to click.
        if (key.endsWith(EYE)) {
            Vector control = new Vector();
            control.setKey(key);
            control.setView(getView());
            control.addClickListener(this);
            args.setControl(control);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (key.endsWith(EYE)) {
            // The key must split into exactly two parts: "phone_eye" restores "phone". A field key
            // that itself contains an underscore yields more parts, and nothing is restored.
            // Sending the unmasked model value replaces the masked text on the client.
            String[] split = key.split("_");
            if(split.length != 2){
                return;
            }
            setFieldProperty(split[0], getModel().getValue(split[0]));
        }
        // The clicked control is hidden; for an eye icon, this removes it once the real value is
        // shown.
        getView().setVisible(Boolean.FALSE, new String[] {key});
    }

}
