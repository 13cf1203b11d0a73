// Stand-in for the host platform: the import framework's row validator; a message rejects the row.
package kd.hr.impt.common.validator;

import kd.bos.dataentity.entity.DynamicObject;

public interface ImportValidator {
    /** the rejection message, or null when the row may be imported */
    String validate(DynamicObject row);
}
