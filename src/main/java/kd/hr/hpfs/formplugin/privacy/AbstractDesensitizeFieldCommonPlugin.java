/*
 * Shared base for the masking plugins. dealDesensitizeField looks up the configured property on a
 * source entity, asks the privacy center whether and how to mask it, and writes the masked value
 * into the displayed field on the client. It then either marks the field private or inserts an eye
 * icon beside it. The first setDesensitizedState sends an updateControlMetadata action and caches
 * the privacy flag, so a repeat call with the same flag sends nothing. setFieldProperty changes
 * only the client-side value; the model keeps the real one.
 */
package kd.hr.hpfs.formplugin.privacy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hpfs.common.model.privacy.DesensitizeInfoGroup;

/**
 * 通用字段脱敏动态表单父类插件
 */
public abstract class AbstractDesensitizeFieldCommonPlugin extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(AbstractDesensitizeFieldCommonPlugin.class);

    private static final String ISPRIVACY = "isprivacy";

    protected void setDesensitizedState(String fldKey, boolean isDesensitize, boolean canShowDetail){

        final ClientViewProxy clientViewProxy = (ClientViewProxy) getView().getService(IClientViewProxy.class);

        final Map<String, Object> viewState = clientViewProxy.getControlMetaState(fldKey);

        if(viewState != null){

            // Only the privacy flag is cached and compared. A call that changes only canShowDetail
            // is therefore not sent while the flag is unchanged.
            if(Boolean.valueOf(isDesensitize).equals(viewState.get(ISPRIVACY))){
                return;
            }

        }

        // The payload nests as item, then privacy, then isprivacy and canshowdetail. It is sent
        // together with the field key as the two arguments of the client action.
        final Map<String, Object> map = new HashMap<>(3);
        map.put(ISPRIVACY, isDesensitize);
        map.put("canshowdetail", canShowDetail);

        final Map<String, Map> privacyMap = new HashMap<>(3);
        privacyMap.put("privacy", map);

        final Map<String, Object> ctl = new HashMap<>(3);
        ctl.put("item", privacyMap);

        final List<Object> paras = new ArrayList<>(6);
        paras.add(fldKey);
        paras.add(ctl);

        clientViewProxy.addAction("updateControlMetadata", paras);

        // 增加view控件缓存
        clientViewProxy.setControlMetaState(fldKey, ISPRIVACY, isDesensitize);

    }

    protected void setDesensitizedState(DesensitizeInfoGroup.DesensitizeInfoGroupField pageKeyDesensitizeInfoGroupField) {
        Container flexPanel =
                getView().getControl(pageKeyDesensitizeInfoGroupField.getShowFieldKey() + "panelap");
        // Without the field's "panelap" container, no icon can be placed, so the call only logs a
        // warning.
        if (flexPanel == null) {
            LOG.warn("AbstractDesensitizeFieldPlugin flexPanel is null ,ShowFieldKey:{}", pageKeyDesensitizeInfoGroupField.getShowFieldKey());
            return;
        }
        for (int i = 0; i < flexPanel.getItems().size(); i++) {
            Control control = flexPanel.getItems().get(i);

            // The icon is inserted right after the matching field, at index i + 1. Its control key
            // is the config's eye key, which the subclass recognises by its "_eye" ending.
            if (control.getKey().equals(pageKeyDesensitizeInfoGroupField.getShowFieldKey())) {
                VectorAp vectorAp = new HRVectorAp.Builder(pageKeyDesensitizeInfoGroupField.getEyeKey())
                        .setfontClass("kdfont kdfont-yanjing").setWidth(new LocaleString("16px"))
                        .setHeight(new LocaleString("16px")).setMarginLeft("5px").setAlignSelf("flex-end").build();
                flexPanel.insertControls(i + 1, Collections.singletonList(vectorAp.createControl()));
            }
        }

    }

    protected void setFieldProperty(String showFieldKey, Object desensitizeValue) {
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        clientViewProxy.setFieldProperty(showFieldKey, "v", desensitizeValue);
    }

    protected void dealDesensitizeField(DesensitizeInfoGroup.DesensitizeInfoGroupField pageKeyDesensitizeInfoGroupField,
                                                     String showFieldKey) {
        // The current model value is read first, because it is the input the privacy center masks.
        Object value = this.getModel().getValue(showFieldKey);

        // The config's page key names the entity whose metadata holds the privacy settings. Its
        // field key names the property on that entity, which can differ from the show field on
        // this form.
        DynamicObject dynamicObject =
                new DynamicObject(MetadataServiceHelper.getDataEntityType(pageKeyDesensitizeInfoGroupField.getPageKey()));
        DataEntityPropertyCollection pageKeyProperties = dynamicObject.getDataEntityType().getProperties();

        IDataEntityProperty property = pageKeyProperties.get(pageKeyDesensitizeInfoGroupField.getFieldKey());
        // If that property does not exist on the source entity, the field is left as it is.
        if (property != null) {
            boolean desensitizeField = PrivacyCenterServiceHelper.isDesensitizeField(property, Lang.get().toString(),
                    "FORM", getModel().getDataEntity());
            if (desensitizeField) {
                boolean isDesensitizedState = false;
                boolean canShowDetail = false;

                String strategy = PrivacyCenterUtils.getDesensitizeStrategy(property, "FORM", getModel().getDataEntity());
                // Under PLAINTEXT, nothing is masked and both flags stay false. Under CLICKVIEW on
                // a header field, the masked value is shown and both flags become true. A field
                // inside an entry still shows the masked value but keeps the privacy flag false.
                if (!"PLAINTEXT".equals(strategy)) {
                    Object desensitizeValue = PrivacyCenterServiceHelper.getDesensitizeValue(property, Lang.get().toString(), "FORM", getModel().getDataEntity(), value);
                    setFieldProperty(showFieldKey, desensitizeValue);
                    if (!(property.getParent() instanceof EntryType)) {
                        isDesensitizedState = true;
                    }
                    if ("CLICKVIEW".equals(strategy)) {
                        canShowDetail = true;
                    }
                }
                // Without an eye key, the privacy metadata is sent. With an eye key, the icon is
                // added only when the value can be revealed by clicking.
                if(StringUtils.isBlank(pageKeyDesensitizeInfoGroupField.getEyeKey())){
                    setDesensitizedState(showFieldKey, isDesensitizedState , canShowDetail);
                } else if(canShowDetail){
                    setDesensitizedState(pageKeyDesensitizeInfoGroupField);
                }
            }
        }
    }

}
