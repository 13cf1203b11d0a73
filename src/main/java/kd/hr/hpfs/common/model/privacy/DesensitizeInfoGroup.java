/*
 * Plain mutable holders for desensitize settings. A group names a display page and carries a list
 * of field entries. Each entry names its display field, source page and field, eye icon key and a
 * multiField flag. Nothing is validated, and the setters store exactly what they are given.
 */
package kd.hr.hpfs.common.model.privacy;

import java.util.List;

/**
 * 脱敏配置：一个展示页面及其脱敏字段
 */
public class DesensitizeInfoGroup {

    /**
     * Null until set.
     */
    private String showPageKey;

    /**
     * Null until set; the getter returns the stored list itself, so changes through it affect this
     * group.
     */
    private List<DesensitizeInfoGroupField> desensitizeInfoGroupFields;

    public String getShowPageKey() {
        return showPageKey;
    }

    public void setShowPageKey(String showPageKey) {
        this.showPageKey = showPageKey;
    }

    public List<DesensitizeInfoGroupField> getDesensitizeInfoGroupFields() {
        return desensitizeInfoGroupFields;
    }

    public void setDesensitizeInfoGroupFields(List<DesensitizeInfoGroupField> desensitizeInfoGroupFields) {
        this.desensitizeInfoGroupFields = desensitizeInfoGroupFields;
    }

    /**
     * 脱敏字段：展示字段、隐私来源页面及字段、眼睛图标
     */
    public static class DesensitizeInfoGroupField {

        private String showFieldKey;

        private String fieldKey;

        private String pageKey;

        private String eyeKey;

        /**
         * False until set; no shown code reads it to decide anything.
         */
        private boolean multiField;

        public String getShowFieldKey() {
            return showFieldKey;
        }

        public void setShowFieldKey(String showFieldKey) {
            this.showFieldKey = showFieldKey;
        }

        public String getFieldKey() {
            return fieldKey;
        }

        public void setFieldKey(String fieldKey) {
            this.fieldKey = fieldKey;
        }

        public String getPageKey() {
            return pageKey;
        }

        public void setPageKey(String pageKey) {
            this.pageKey = pageKey;
        }

        public String getEyeKey() {
            return eyeKey;
        }

        public void setEyeKey(String eyeKey) {
            this.eyeKey = eyeKey;
        }

        public boolean isMultiField() {
            return multiField;
        }

        public void setMultiField(boolean multiField) {
            this.multiField = multiField;
        }
    }
}
