package kd.hr.hpfs.business.domain.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.validator.ImportValidator;

/**
 * 黑名单导入校验
 */
public final class BlackListImportValidatorHelper implements ImportValidator {

    @Override
    public String validate(DynamicObject row) {
        throw new UnsupportedOperationException("issue 3");
    }
}
