// Stand-in for the host platform: the model of a parameter form.
package kd.bos.entity.datamodel;

public interface IParameterModel extends IDataModel {
    String getParamCloudId();

    String getParamAppId();

    long getAcctBookId();

    Long getOrgId();

    String getViewType();
}
