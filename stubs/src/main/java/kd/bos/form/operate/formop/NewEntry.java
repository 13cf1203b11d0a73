// Stand-in for the host platform: the operation adding a row to the entry named by parameter entryId.
package kd.bos.form.operate.formop;

import kd.bos.form.operate.FormOperate;

public class NewEntry extends FormOperate {
}
