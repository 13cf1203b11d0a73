// Stand-in for the host platform: the model of an open view; a parameter form reads its ids from the custom params.
package standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IParameterModel;

public final class Model extends AbstractFormDataModel implements IParameterModel {
    private final View view;

    Model(View view, DynamicObject dataEntity) {
        super(dataEntity, args -> view.fire(p -> p.propertyChanged(args)));
        this.view = view;
    }

    private Object param(String key) {
        return view.getFormShowParameter().getCustomParam(key);
    }

    @Override
    public String getParamCloudId() {
        return (String) param("paramcloudid");
    }

    @Override
    public String getParamAppId() {
        return (String) param("paramappid");
    }

    @Override
    public long getAcctBookId() {
        return param("acctbookid") == null ? 0L : ((Number) param("acctbookid")).longValue();
    }

    @Override
    public Long getOrgId() {
        return param("orgid") == null ? null : ((Number) param("orgid")).longValue();
    }

    @Override
    public String getViewType() {
        return (String) param("viewtype");
    }
}
