// Stand-in for the host platform: the languages, read from the request context.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN("zh_CN"), zh_TW("zh_TW"), en_US("en_US"), RU("ru_RU"), KO("ko_KR"), JA("ja_JP");

    private final String locale;

    Lang(String locale) {
        this.locale = locale;
    }

    public static Lang get() {
        return RequestContext.get().getLang();
    }

    public static Lang from(String locale) {
        for (Lang lang : values()) {
            if (lang.locale.equals(locale)) {
                return lang;
            }
        }
        return zh_CN;
    }

    @Override
    public String toString() {
        return locale;
    }
}
