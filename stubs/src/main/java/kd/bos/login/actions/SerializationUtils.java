// Stand-in for the platform's login-side JSON helper (same behaviour as the data-entity one).
package kd.bos.login.actions;

import java.util.List;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String json, Class<?> type) {
        return kd.bos.dataentity.serialization.SerializationUtils.fromJsonStringToList(json, type);
    }
}
