// Stand-in for the host platform: writes a data entity's simple values as JSON, leaving out nulls.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;

public class DcJsonSerializer {
    private boolean serializeComplexProperty = true;

    /**
     * The binder is ignored in this stub, so its onlyDbProperty setting changes nothing. The
     * platform serializer goes by its binder.
     */
    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
    }

    public void setSerializeComplexProperty(boolean serializeComplexProperty) {
        this.serializeComplexProperty = serializeComplexProperty;
    }

    public String serializeToString(DynamicObject dataEntity, Object option) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (IDataEntityProperty p : dataEntity.getDynamicObjectType().getProperties()) {
            // a boolean holding no value is left out, like any other null
            Object v = p instanceof BooleanProp ? dataEntity.getHeld(p.getName()) : dataEntity.get(p.getName());
            if (p instanceof EntryProp || v instanceof DynamicObject && !serializeComplexProperty) {
                continue;
            }
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof ILocaleString) {
                v = ((ILocaleString) v).getLocaleValue();
            }
            if (v != null) {
                values.put(p.getName(), v);
            }
        }
        return JSON.toJSONString(values);
    }
}
