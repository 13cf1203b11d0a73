// Stand-in for the host platform: a text kept per language, read in the request's language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private final String defaultValue;

    public LocaleString() {
        this(null);
    }

    public LocaleString(String value) {
        this.defaultValue = value;
    }

    public void setLocaleValue_zh_CN(String value) {
        put(Lang.zh_CN.toString(), value);
    }

    public void setLocaleValue_zh_TW(String value) {
        put(Lang.zh_TW.toString(), value);
    }

    public void setLocaleValue_en(String value) {
        put(Lang.en_US.toString(), value);
    }

    @Override
    public String getLocaleValue() {
        return getOrDefault(Lang.get().toString(), defaultValue);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
