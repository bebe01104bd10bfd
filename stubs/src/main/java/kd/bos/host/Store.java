// Stand-in infrastructure: the one in-memory data store of the process (entity id -> rows by id).
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class Store {
    private static final long FIRST_ID = 1000000L;
    private static final Map<String, Map<Object, DynamicObject>> DATA = new LinkedHashMap<>();
    private static final Map<String, Object> SHARED = new LinkedHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(FIRST_ID);

    private Store() {
    }

    public static long newId() {
        return NEXT.incrementAndGet();
    }

    /** A fresh copy of the stored row, or null. */
    public static synchronized DynamicObject get(String entity, Object id) {
        Map<Object, DynamicObject> t = DATA.get(entity);
        DynamicObject o = t == null ? null : t.get(key(id));
        return o == null ? null : o.copy();
    }

    /** Fresh copies of all rows of the entity, in insertion order. */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> r = new ArrayList<>();
        Map<Object, DynamicObject> t = DATA.get(entity);
        if (t != null) {
            for (DynamicObject o : t.values()) {
                r.add(o.copy());
            }
        }
        return r;
    }

    /**
     * Writes a copy of the object (entries included, references as ids); gives new ids where missing, and an empty
     * master id of an entity that declares {@code field.masterid} the row's id. Fields the object was loaded without
     * keep their stored values.
     */
    public static synchronized Object save(DynamicObject obj) {
        String entity = obj.getDynamicObjectType().getName();
        assignIds(obj);
        if (Metadata.get(entity, "field.masterid") != null && isEmptyId(obj.values().get("masterid"))) {
            obj.set("masterid", obj.getPkValue());
        }
        DynamicObject stored = obj.copy();
        refsToIds(stored);
        Map<Object, DynamicObject> t = DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>());
        DynamicObject old = t.get(key(obj.getPkValue()));
        if (old != null) {
            old.values().forEach((k, v) -> {
                if (!stored.values().containsKey(k)) {
                    stored.values().put(k, v);
                }
            });
        }
        t.put(key(obj.getPkValue()), stored);
        return obj.getPkValue();
    }

    public static synchronized boolean delete(String entity, Object id) {
        Map<Object, DynamicObject> t = DATA.get(entity);
        return t != null && t.remove(key(id)) != null;
    }

    public static synchronized void clear() {
        DATA.clear();
        SHARED.clear();
        NEXT.set(FIRST_ID);
    }

    public static synchronized Set<String> entities() {
        return new LinkedHashSet<>(DATA.keySet());
    }

    /** Process state of other stand-ins (numbering, locks) that {@link #clear()} resets. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T shared(String key, Supplier<T> init) {
        return (T) SHARED.computeIfAbsent(key, k -> init.get());
    }

    /** Ids are kept as Long when numeric, so 5, 5L and "5" find the same row. */
    public static Object key(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String && ((String) id).trim().matches("-?\\d+")) {
            return Long.parseLong(((String) id).trim());
        }
        if (id instanceof DynamicObject) {
            return key(((DynamicObject) id).getPkValue());
        }
        return id;
    }

    private static boolean isEmptyId(Object id) {
        return id == null || "".equals(id) || Long.valueOf(0L).equals(key(id));
    }

    private static void assignIds(DynamicObject obj) {
        Object id = obj.getPkValue();
        if (isEmptyId(id)) {
            obj.set("id", newId());
        } else if (key(id) instanceof Long) {
            long v = (Long) key(id);
            NEXT.accumulateAndGet(v, Math::max);
        }
        for (Object v : obj.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                }
            }
        }
    }

    private static void refsToIds(DynamicObject obj) {
        for (Map.Entry<String, Object> e : obj.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    refsToIds(row);
                }
            } else if (v instanceof DynamicObject) {
                e.setValue(((DynamicObject) v).getPkValue());
            }
        }
    }
}
