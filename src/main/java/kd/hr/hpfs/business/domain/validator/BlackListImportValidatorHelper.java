/*
 * Validates one blacklist import row and returns the first failing message, or null when the row
 * passes. The checks run in a fixed order: name required, at least one contact or card field, card
 * type and number given together, ID-card format for type 1010, then duplicate lookups among
 * active entries by name with phone, card info and email, all through BlacklistUtils.
 */
package kd.hr.hpfs.business.domain.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.domain.utils.BlacklistUtils;
import kd.hr.hpfs.common.constants.HPFSBlackListConstants;
import kd.hr.impt.common.validator.ImportValidator;

/**
 * 黑名单导入校验
 */
public final class BlackListImportValidatorHelper implements ImportValidator {

    private static final String PROJECT = "hr-hpfs-business";

    @Override
    public String validate(DynamicObject row) {
        String name = row.getString("name");
        if (HRStringUtils.isEmpty(name)) {
            return ResManager.loadKDString("姓名不能为空。", "BlackListImportValidatorHelper_0", PROJECT);
        }
        String phone = importPhone(row);
        String email = row.getString("email");
        DynamicObject cardType = row.getDynamicObject("cardtypeimport");
        String cardNumber = row.getString("cardnumberimport");
        boolean hasCardNumber = HRStringUtils.isNotEmpty(cardNumber);
        if (HRStringUtils.isEmpty(phone) && HRStringUtils.isEmpty(email) && cardType == null && !hasCardNumber) {
            return ResManager.loadKDString("联系电话、邮箱、证件信息至少填写一项。", "BlackListImportValidatorHelper_1", PROJECT);
        }
        // True when exactly one of type and number is given, so a type without a number, or a
        // number without a type, fails; both or neither pass.
        if ((cardType == null) == hasCardNumber) {
            return ResManager.loadKDString("请填写完整的证件类型和证件号码。", "BlackListImportValidatorHelper_2", PROJECT);
        }
        // Passing the code CN01 makes validateIdentityCardNo apply its full ID-card check. The
        // Long constant is compared by value through equals.
        if (cardType != null && HPFSBlackListConstants.CARD_TYPE_1010.equals(cardType.getLong("id"))
                && !BlacklistUtils.validateIdentityCardNo(null, "CN01", cardNumber)) {
            return ResManager.loadKDString("身份证证件号码格式不正确，请检查。", "BlackListImportValidatorHelper_3", PROJECT);
        }
        // An empty phone or email makes the lookup return an empty list, so that duplicate check
        // passes.
        if (!BlacklistUtils.queryBlackListByContactNum(name, "phone", phone).isEmpty()) {
            return ResManager.loadKDString("根据姓名和联系电话，该人员已在黑名单中。", "BlackListImportValidatorHelper_4", PROJECT);
        }
        if (cardType != null && !BlacklistUtils.queryBlackListByCardInfo(name, cardType.getLong("id"), cardNumber).isEmpty()) {
            return ResManager.loadKDString("根据姓名和证件信息，该人员已在黑名单中。", "BlackListImportValidatorHelper_5", PROJECT);
        }
        if (!BlacklistUtils.queryBlackListByContactNum(name, "email", email).isEmpty()) {
            return ResManager.loadKDString("根据姓名和邮箱，该人员已在黑名单中。", "BlackListImportValidatorHelper_6", PROJECT);
        }
        return null;
    }

    /**
     * 导入的联系电话：区号和号码拼成“+区号-号码”，与导入插件保存时一致
     */
    private static String importPhone(DynamicObject row) {
        // For example, locationcode 86 with phonecode 12345 gives "+86-12345", and a code that
        // already starts with + is not prefixed again. If either part is empty, the plain phone
        // field is used.
        String locationCode = row.getString("locationcode");
        String phoneCode = row.getString("phonecode");
        if (HRStringUtils.isNotEmpty(locationCode) && HRStringUtils.isNotEmpty(phoneCode)) {
            return (locationCode.startsWith("+") ? locationCode : "+" + locationCode) + "-" + phoneCode;
        }
        return row.getString("phone");
    }
}
