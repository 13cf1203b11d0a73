// Stand-in for the host platform: a form operation.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
}
