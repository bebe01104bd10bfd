// Stand-in for the platform's cross-app service call: runs a handler the host registered for the service method.
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDBizException;

public final class DispatchServiceHelper {
    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    private DispatchServiceHelper() {
    }

    /** Host side: the handler for "cloud.app.service.method". */
    public static void register(String key, Function<Object[], Object> handler) {
        HANDLERS.put(key, handler);
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        String key = cloud + "." + app + "." + service + "." + method;
        Function<Object[], Object> h = HANDLERS.get(key);
        if (h == null) {
            throw new KDBizException("service not available: " + key);
        }
        return h.apply(args);
    }
}
