// Stand-in infrastructure: reads the per-form/per-entity metadata files (metadata/<id>.properties on the classpath).
package kd.bos.host;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class Metadata {
    private static final Map<String, Properties> CACHE = new ConcurrentHashMap<>();

    private Metadata() {
    }

    /** The properties of one form or entity; a missing file gives an empty set. */
    public static Properties of(String id) {
        if (id == null) {
            return new Properties();
        }
        return CACHE.computeIfAbsent(id, k -> {
            Properties p = new Properties();
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) {
                cl = Metadata.class.getClassLoader();
            }
            try (InputStream in = cl.getResourceAsStream("metadata/" + k + ".properties")) {
                if (in != null) {
                    p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read metadata/" + k + ".properties", e);
            }
            return p;
        });
    }

    public static String get(String id, String key) {
        String v = of(id).getProperty(key);
        return v == null ? null : v.trim();
    }

    /** The entity a form or list shows: {@code entity=} or the form id itself. */
    public static String entityOf(String formId) {
        String e = get(formId, "entity");
        return e == null || e.isEmpty() ? formId : e;
    }

    public static List<String> plugins(String formId) {
        return list(get(formId, "plugins"));
    }

    public static List<String> opPlugins(String entityId, String opKey) {
        return list(get(entityId, "op." + opKey));
    }

    /** The entity a basedata field references: {@code ref.<field>} or {@code ref.<entry>.<field>}; null if none. */
    public static String refEntity(String entityId, String fieldPath) {
        String v = get(entityId, "ref." + fieldPath);
        return v == null || v.isEmpty() ? null : v;
    }

    public static String control(String formId, String key) {
        return get(formId, "control." + key);
    }

    private static List<String> list(String v) {
        List<String> r = new ArrayList<>();
        if (v != null) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    r.add(s.trim());
                }
            }
        }
        return r;
    }
}
