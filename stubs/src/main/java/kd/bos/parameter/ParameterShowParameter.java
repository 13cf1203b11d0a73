// Stand-in for the host platform: opens a parameter form, whose model is an IParameterModel.
package kd.bos.parameter;

import kd.bos.form.FormShowParameter;

public class ParameterShowParameter extends FormShowParameter {
}
