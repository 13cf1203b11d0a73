// Stand-in for the host platform: the masking strategy a field's privacy settings give.
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

public final class PrivacyCenterUtils {
    private PrivacyCenterUtils() {
    }

    public static String getDesensitizeStrategy(IDataEntityProperty property, String scene, DynamicObject dataEntity) {
        return property instanceof FieldProp ? ((FieldProp) property).getPrivacy() : null;
    }
}
