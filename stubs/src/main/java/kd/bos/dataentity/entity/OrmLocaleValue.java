// Stand-in for the host platform: the value of a multi-language text field, held under the request's language.
package kd.bos.dataentity.entity;

import kd.bos.lang.Lang;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue(String value) {
        super(value);
        if (value != null) {
            put(Lang.get().toString(), value);
        }
    }
}
