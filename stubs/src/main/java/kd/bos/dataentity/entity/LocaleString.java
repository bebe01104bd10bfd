// Stand-in for the platform's multilingual text (locale id -> text).
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    /** The text in the current language. */
    public LocaleString(String value) {
        setLocaleValue(value);
    }

    /** The text in the current language, else zh_CN, else the first one. */
    public String getLocaleValue() {
        String v = get(RequestContext.get().getLang());
        if (v == null) {
            v = get("zh_CN");
        }
        if (v == null && !isEmpty()) {
            v = values().iterator().next();
        }
        return v;
    }

    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang(), value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
