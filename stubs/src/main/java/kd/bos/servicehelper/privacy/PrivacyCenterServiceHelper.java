// Stand-in for the host platform: the privacy center; a masked value keeps its first and last character.
package kd.bos.servicehelper.privacy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;

public final class PrivacyCenterServiceHelper {
    private PrivacyCenterServiceHelper() {
    }

    public static boolean isDesensitizeField(IDataEntityProperty property, String lang, String scene, DynamicObject dataEntity) {
        return PrivacyCenterUtils.getDesensitizeStrategy(property, scene, dataEntity) != null;
    }

    /**
     * Masks every field alike in this stub, ignoring property, scene and language, unlike the
     * platform's per-field strategies.
     */
    public static Object getDesensitizeValue(IDataEntityProperty property, String lang, String scene, DynamicObject dataEntity, Object value) {
        if (value == null || value.toString().length() < 3) {
            return value;
        }
        String text = value.toString();
        return text.charAt(0) + "*".repeat(text.length() - 2) + text.charAt(text.length() - 1);
    }
}
