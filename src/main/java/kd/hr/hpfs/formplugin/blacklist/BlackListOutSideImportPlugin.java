/*
 * Handles the import of external people into the blacklist. Before validation it registers a
 * custom validator. Before the import operation it sets default fields on each imported object,
 * builds the phone text, and copies the single imported card into the card entry. After the
 * operation it writes one operation log per object, and any failure is logged and rethrown as a
 * KDException.
 */
package kd.hr.hpfs.formplugin.blacklist;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hpfs.business.domain.utils.BlacklistUtils;
import kd.hr.hpfs.business.domain.validator.BlackListImportValidatorHelper;
import kd.hr.hpfs.common.enums.BlackListLogEnum;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * @Description: 黑名单外部导入插件
 */
public final class BlackListOutSideImportPlugin extends HRDataBaseList implements HRImportPlugin {

    /**
     * The log records failures from afterCallOperation before they are rethrown.
     */
    private static final Log LOG = LogFactory.getLog(BlackListOutSideImportPlugin.class);

    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // Rows are checked by BlackListImportValidatorHelper under the CUSTOM_VALIDATOR slot.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new BlackListImportValidatorHelper());
    }

    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // 获取导入的数据
        DynamicObject[] dynamicObjects = (DynamicObject[]) args.getDynamicObjects();
        // 修改当前导入数据的默认字段
        Arrays.stream(dynamicObjects).forEach(dy -> {
            // 默认不是系统人员
            dy.set("issysperson",Boolean.FALSE);
            // hpfs_blackdatasource：外部导入
            dy.set("datasource","1");
            // 填充手机号
            if (HRStringUtils.isNotEmpty(dy.getString("locationcode")) && HRStringUtils.isNotEmpty(dy.getString("phonecode"))){
                // The phone is set only when both parts are non-empty, and a "+" is added only if
                // the location code lacks one. Example: "86" and "123456" give "+86-123456", and
                // "+86" and "123456" give the same text.
                dy.set("phone",dy.getString("locationcode").startsWith("+") ?
                        dy.getString("locationcode") + "-" + dy.getString("phonecode") :
                        "+" + dy.getString("locationcode") + "-" + dy.getString("phonecode"));
            }
            // 获取黑名单中证件分录
            DynamicObjectCollection entryentity = dy.getDynamicObjectCollection("entryentity");
            // 判断证件类型有没有获取到值
            if (dy.get("cardtypeimport") instanceof DynamicObject && !HRObjectUtils.isEmpty(
                    dy.getDynamicObject("cardtypeimport"))){
                // An entry row is added only when the imported card type resolved to a non-empty
                // object, so a row without a card type gets no entry and its imported card number
                // is dropped.
                DynamicObject mainCardObject = entryentity.addNew();
                mainCardObject.set("cardtype",dy.getDynamicObject("cardtypeimport"));
                mainCardObject.set("cardnumber", dy.getString("cardnumberimport"));
                // hpfs_applycard：默认不是主证件
                mainCardObject.set("ismaincard",Boolean.FALSE);
            }

        });
    }

    /**
     * The log is written only after the import operation, once per imported object, with "1" as
     * the first argument and null as the third.
     */
    public void afterCallOperation(AfterCallOperationEventArgs args) {
        try {
            // 获取当前导入的数据
            DynamicObject[] dynamicObjects = (DynamicObject[]) args.getDynamicObjects();
            // 保存操作日志数据
            Arrays.stream(dynamicObjects)
                    .forEach(dynamicObject -> BlacklistUtils.saveBlacklistOperationLog(BlackListLogEnum.ADD.getValue(),dynamicObject,null));
        }catch (Exception ex){
            // 记录异常信息
            LOG.error("blacklist.BlackListOutSideImportPlugin.afterCallOperation:",ex);
            // The wrapped exception uses this class name and the original message as its error
            // code, so the import fails rather than skipping the log silently.
            throw new KDException(ex,new ErrorCode(this.getClass().getName(), ex.getMessage()));
        }
    }
}
