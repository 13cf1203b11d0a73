// Stand-in for the host platform: lets import plugins put validators in their slots.
package kd.hr.impt.common.plugin;

import java.util.EnumMap;
import java.util.Map;

import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.validator.ImportValidator;

public class BeforeInitValidatorEventArgs {
    private final Map<ValidatorEnum, ImportValidator> validators = new EnumMap<>(ValidatorEnum.class);

    public void setValidator(ValidatorEnum slot, ImportValidator validator) {
        validators.put(slot, validator);
    }

    public Map<ValidatorEnum, ImportValidator> getValidators() {
        return validators;
    }
}
