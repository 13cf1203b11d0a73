/*
 * Blocks saving a change category whose trimmed number or name clashes with existing data, showing
 * an error notification and cancelling the save. A saved record is checked against other change
 * categories and then against action types other than its linked one. A new record is checked only
 * against action types. There, one action type that matches both fields and has business domain id
 * 103010 is linked instead of failing.
 */
package kd.hr.hpfs.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.hr.hpfs.common.constants.ChgConstants;

/**
 * hr-hpfs-formplugin
 * 变动类别维护页面编辑插件
 */
public final class ChgCategoryEditPlugin extends HRDataBaseEdit implements ChgConstants {
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String key = formOperate.getOperateKey();
		// 当编码或名称在消息协同中重复时，不允许保存
		if(HRStringUtils.equals(key, "save")){
			HRBaseServiceHelper actionTypeHelper = new HRBaseServiceHelper("hbss_actiontype");
			long id = this.getModel().getDataEntity().getLong("id");
			String number = (String)this.getModel().getValue("number");
			String name = ((OrmLocaleValue) this.getModel().getValue("name")).getLocaleValue();
			// Trimming first means " A01 " is compared as "A01", so surrounding spaces do not slip
			// a duplicate past the equality filters.
			number = strTrim(number);
			name = strTrim(name);
			if(id != 0L){
				// 已存在，需要在变动类别中校验编码、名称是否已存在
				HRBaseServiceHelper chgHelper = new HRBaseServiceHelper("hpfs_chgcategory");
				// Excluding the record's own id stops it matching itself when its number or name
				// is unchanged.
				QFilter notIdFilter = new QFilter("id","!=", id);
				QFilter numFilter = new QFilter("number","=", number);
				QFilter nameFilter = new QFilter("name","=", name);
				// Number is checked before name, so when both clash only the number message is
				// shown.
				DynamicObject chgByNum = chgHelper.loadDynamicObject(new QFilter[] { numFilter, notIdFilter });
				DynamicObject chgByName = chgHelper.loadDynamicObject(new QFilter[] { nameFilter, notIdFilter });
				if(chgByNum != null){
					this.getView().showErrorNotification(ResManager.loadKDString("编码已存在，请修改。", "ChgCategoryEditPlugin_3", "hr-hpfs-formplugin", new Object[0]));
					args.setCancel(true);
					return;
				}
				if(chgByName != null){
					this.getView().showErrorNotification(ResManager.loadKDString("名称已存在，请修改。", "ChgCategoryEditPlugin_4", "hr-hpfs-formplugin", new Object[0]));
					args.setCancel(true);
					return;
				}

				// 在消息协同中判断是否冲突
				// 取出保存前的变动类别关联的行为类型，
				long actionId = this.getModel().getDataEntity().getLong("actiontype.id");
				QFilter actionNotIdFilter = new QFilter("id", "!=", actionId);
				QFilter actionNumFilter = new QFilter("number", "=", number);
				QFilter actionNameFilter = new QFilter("name", "=", name);
				DynamicObject actionNumDy = actionTypeHelper.loadDynamicObject(new QFilter[] { actionNumFilter, actionNotIdFilter });
				DynamicObject actionNameDy = actionTypeHelper.loadDynamicObject(new QFilter[] { actionNameFilter, actionNotIdFilter });
				if(actionNumDy != null || actionNameDy != null){
					this.getView().showErrorNotification(ResManager.loadKDString("编码或名称在消息协同中有重复，请修改。", "ChgCategoryEditPlugin_0", "hr-hpfs-formplugin", new Object[0]));
					args.setCancel(true);
					return;
				}
			} else {
				// 行为类型中是否有相同的编码、名称
				DynamicObject actionTypeByNumber = actionTypeHelper.loadDynamicObject(
						new QFilter[] { new QFilter("number", "=", number) });
				// Each lookup filters on one field alone, so a number held by one action type and
				// a name held by another both count as clashes.
				DynamicObject actionTypeByName = actionTypeHelper.loadDynamicObject(
						new QFilter[] { new QFilter("name", "=", name) });
				// Reuse needs both lookups to return the same id, whose business domain id as a
				// string equals "103010". A match on one field only, or another domain, falls
				// through to the error.
				if(actionTypeByNumber != null || actionTypeByName != null){
					// 取到两个时，判断是不是同一个，且该行为类型的业务领域为103010，则不需要提示
					if(actionTypeByName != null && actionTypeByNumber != null
							&& actionTypeByName.getLong("id") == actionTypeByNumber.getLong("id")
							&& actionTypeByName.getLong("businessdomain.id") == actionTypeByNumber.getLong("businessdomain.id")
							&& HRStringUtils.equals(String.valueOf(actionTypeByName.getLong("businessdomain.id")), "103010")){
						// Returning without cancelling lets the save go ahead with this action
						// type attached.
						this.getModel().setValue("actiontype", actionTypeByName.getLong("id"));
						return;
					}
					this.getView().showErrorNotification(ResManager.loadKDString("编码或名称在消息协同中有重复，请修改。", "ChgCategoryEditPlugin_0", "hr-hpfs-formplugin", new Object[0]));
					args.setCancel(true);
				}
			}
		}
	}
	/**
	 * 去掉首尾空格
	 */
	private String strTrim(String val){
		// Only non-empty values are trimmed; null is returned unchanged instead of failing in
		// trim().
		if(HRStringUtils.isNotEmpty(val)){
			val = val.trim();
		}
		return val;
	}

}
