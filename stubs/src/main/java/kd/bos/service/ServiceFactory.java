// Stand-in for the platform's service lookup.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.host.CodeRuleServiceImpl;

public final class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        // Only the code rule service is registered, so asking for any other interface throws here,
        // while the platform resolves many service interfaces.
        SERVICES.put(ICodeRuleService.class, new CodeRuleServiceImpl());
    }

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        Object s = SERVICES.get(type);
        if (s == null) {
            throw new IllegalArgumentException("no service " + type.getName());
        }
        return type.cast(s);
    }
}
