/*
 * After binding, masks fields using a JSON list of field configs stored under the app id plus
 * "_collect_desensitize_field". For a multi-field config, every property whose name starts with
 * the config's show key is processed. The exception is when this entity's name is one of the page
 * keys listed in the "filter_single_page_keys" value; then only an exact key match is processed.
 * The masking itself is done by dealDesensitizeField in the parent.
 */
package kd.hr.hpfs.formplugin.privacy;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hpfs.business.application.service.config.IDevParamConfigService;
import kd.hr.hpfs.common.model.privacy.DesensitizeInfoGroup;

/**
 * 通用字段脱敏动态表单插件
 */

public final class AbstractDesensitizeFieldCollectPlugin extends AbstractDesensitizeFieldCommonPlugin {

    private static final Log LOG = LogFactory.getLog(AbstractDesensitizeFieldCollectPlugin.class);

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        String appId = getView().getFormShowParameter().getAppId();

        LOG.info("AbstractDesensitizeFieldCollectPlugin appId== [{}]", appId);

        if(StringUtils.isBlank(appId)){
            return;
        }

        // Forms opened in add-new status are skipped, so masking applies only to forms showing
        // existing data.
        if(OperationStatus.ADDNEW.equals(getView().getFormShowParameter().getStatus())){
            LOG.info("AbstractDesensitizeFieldCollectPlugin OperationStatus.ADDNEW ,showPageKey==[{}]",
                    getModel().getDataEntityType().getName());
            return;
        }

        String configs = IDevParamConfigService.getInstance().queryLargeBusinessValueByBusinessKey(appId + "_collect_desensitize_field");

        LOG.info("AbstractDesensitizeFieldCollectPlugin configs== [{}]", configs);

        // A blank config means this app has nothing to mask.
        if(StringUtils.isBlank(configs)){
            return;
        }

        String filterSinglePageKeys =
                IDevParamConfigService.getInstance().queryLargeBusinessValueByBusinessKey("filter_single_page_keys");

        LOG.info("AbstractDesensitizeFieldCollectPlugin filterSinglePageKeys== [{}]", filterSinglePageKeys);
        // 整词匹配页面标识；未配置时不过滤
        List<String> singlePageKeys =
                filterSinglePageKeys == null ? List.of() : Arrays.asList(filterSinglePageKeys.split("\\W+"));

        DataEntityPropertyCollection showProperties = this.getModel().getDataEntityType().getProperties();

        List<DesensitizeInfoGroup.DesensitizeInfoGroupField> desensitizeInfoGroupFields =
                JSON.parseArray(configs, DesensitizeInfoGroup.DesensitizeInfoGroupField.class);

        for (DesensitizeInfoGroup.DesensitizeInfoGroupField pageKeyDesensitizeInfoGroupField : desensitizeInfoGroupFields) {

            String tempShowFieldKey = pageKeyDesensitizeInfoGroupField.getShowFieldKey();

            // With prefix "phone", fields "phone1" and "phone2" are both processed.
            if(pageKeyDesensitizeInfoGroupField.isMultiField() &&
                    !singlePageKeys.contains(getModel().getDataEntityType().getName())){
                for (IDataEntityProperty showProperty : showProperties) {
                    if (showProperty.getName().startsWith(tempShowFieldKey)) {
                        String showFieldKey = showProperty.getName();
                        dealDesensitizeField(pageKeyDesensitizeInfoGroupField, showFieldKey);
                    }
                }
            } else {
                // Configs whose show key is not a property of this form are ignored.
                if(!showProperties.containsKey(tempShowFieldKey)){
                    continue;
                }

                dealDesensitizeField(pageKeyDesensitizeInfoGroupField, tempShowFieldKey);
            }

        }

    }

}
