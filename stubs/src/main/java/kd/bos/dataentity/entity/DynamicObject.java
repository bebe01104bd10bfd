// Stand-in for the platform's data row: an entity type and an ordered map of values.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Metadata;
import kd.bos.host.Store;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A new row of the entity with this id; its header fields declared {@code type.<field>=decimal} start at 0. */
    public DynamicObject(String entityName) {
        this(EntityMetadataCache.getDataEntityType(entityName));
        for (String k : Metadata.of(entityName).stringPropertyNames()) {
            if (k.startsWith("type.") && type.isDecimal(k.substring(5))) {
                values.put(k.substring(5), BigDecimal.ZERO);
            }
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The owning row of an entry row, else null. */
    public DynamicObject getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    /** The live, ordered own values (references may still be ids). */
    public Map<String, Object> values() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /**
     * Sets a value. A list of maps becomes an entry collection, a map of locale ids
     * ({@code {"zh_CN": ...}}) a multilingual value, a number on a decimal field a BigDecimal; the rest is kept as given.
     */
    @SuppressWarnings("unchecked")
    public void set(String name, Object value) {
        if (value instanceof Map && !(value instanceof LocaleString) && isLocaleMap((Map<?, ?>) value)) {
            OrmLocaleValue v = new OrmLocaleValue();
            ((Map<?, ?>) value).forEach((k, t) -> v.put(String.valueOf(k), t == null ? null : String.valueOf(t)));
            value = v;
        } else if (value instanceof Collection && !(value instanceof DynamicObjectCollection) && isRowList((Collection<?>) value)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(type.getEntryType(name), this);
            for (Object r : (Collection<?>) value) {
                DynamicObject row = r instanceof DynamicObject ? (DynamicObject) r : rows.addNew();
                if (r instanceof DynamicObject) {
                    rows.add(row);
                } else {
                    ((Map<String, Object>) r).forEach(row::set);
                }
            }
            value = rows;
        } else if (value instanceof DynamicObjectCollection && !(value instanceof LocaleDynamicObjectCollection)
                && ((DynamicObjectCollection) value).getParent() == null) {
            DynamicObjectCollection src = (DynamicObjectCollection) value;
            value = new DynamicObjectCollection(src.getDynamicObjectType() == null ? type.getEntryType(name)
                    : src.getDynamicObjectType(), this, src);
        }
        if (value instanceof Integer && ("id".equals(name) || type.refEntity(name) != null)) {
            value = ((Integer) value).longValue();
        } else if ((value instanceof Number && !(value instanceof BigDecimal)
                || value instanceof String && ((String) value).trim().matches("-?\\d+(\\.\\d+)?")) && type.isDecimal(name)) {
            value = new BigDecimal(value.toString().trim());
        }
        values.put(name, value);
    }

    private static boolean isLocaleMap(Map<?, ?> m) {
        if (m.isEmpty()) {
            return false;
        }
        for (Object k : m.keySet()) {
            if (!String.valueOf(k).matches("[a-z]{2}_[A-Z]{2}")) {
                return false;
            }
        }
        return true;
    }

    private static boolean isRowList(Collection<?> c) {
        for (Object o : c) {
            if (!(o instanceof Map) && !(o instanceof DynamicObject)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value of a field: the exact key first, else a dotted path through referenced rows and entries
     * (an entry gives its first row). A basedata field holding an id gives the referenced row from the store.
     */
    public Object get(String path) {
        if (values.containsKey(path)) {
            return resolve(path);
        }
        int dot = path.indexOf('.');
        // A name that is neither a stored key nor a dotted path gives null in this stub, while the
        // platform's row throws for a property its type does not declare.
        if (dot < 0) {
            return null;
        }
        Object raw = values.get(path.substring(0, dot));
        if ("id".equals(path.substring(dot + 1)) && raw != null && !(raw instanceof DynamicObject)
                && !(raw instanceof Collection) && !(raw instanceof Map)) {
            return raw;
        }
        Object head = get(path.substring(0, dot));
        if (head instanceof DynamicObjectCollection) {
            head = ((DynamicObjectCollection) head).isEmpty() ? null : ((DynamicObjectCollection) head).get(0);
        }
        return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
    }

    /** All values along a path: one per entry row when the path goes through entries. */
    public List<Object> getAll(String path) {
        if (values.containsKey(path)) {
            Object v = resolve(path);
            if (v instanceof DynamicObjectCollection) {
                return new ArrayList<>((DynamicObjectCollection) v);
            }
            return Collections.singletonList(v);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return Collections.singletonList(null);
        }
        String rest = path.substring(dot + 1);
        Object head = get(path.substring(0, dot));
        List<Object> r = new ArrayList<>();
        if (head instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) head) {
                r.addAll(row.getAll(rest));
            }
        } else if (head instanceof DynamicObject) {
            r.addAll(((DynamicObject) head).getAll(rest));
        } else {
            r.add(get(path));
        }
        if (r.isEmpty()) {
            r.add(null);
        }
        return r;
    }

    private Object resolve(String name) {
        Object v = values.get(name);
        if (v == null || v instanceof DynamicObject || v instanceof DynamicObjectCollection || v instanceof Map) {
            return v;
        }
        String ref = type.refEntity(name);
        if (ref == null) {
            return v;
        }
        Object id = Store.key(v);
        if (Long.valueOf(0L).equals(id) || "".equals(id)) {
            return null;
        }
        DynamicObject loaded = Store.get(ref, id);
        if (loaded != null) {
            values.put(name, loaded);
        }
        return loaded;
    }

    public String getString(String path) {
        Object v = get(path);
        if (v == null) {
            return null;
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : String.valueOf(v);
    }

    public long getLong(String path) {
        Object v = unwrap(get(path));
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().trim().isEmpty() ? 0L : new BigDecimal(v.toString().trim()).longValue();
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = unwrap(get(path));
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return v == null || v.toString().trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim()));
    }

    public Date getDate(String path) {
        Object v = get(path);
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date in " + type.getName() + "." + path + ": " + s, e);
        }
    }

    /** The referenced (or sub) row; a bare id without {@code ref.} metadata is an error. */
    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        throw new IllegalStateException(type.getRootName() + ": field '" + path + "' holds " + v
                + " but no basedata reference is declared (metadata ref." + path + "=<entity>)");
    }

    /** The entry rows; an absent entry is created empty. */
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object v = values.get(path);
        if (v == null && !values.containsKey(path) && path.indexOf('.') > 0) {
            int dot = path.indexOf('.');
            Object head = get(path.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).getDynamicObjectCollection(path.substring(dot + 1));
            }
            return new DynamicObjectCollection();
        }
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        if (v != null && !(v instanceof Collection)) {
            throw new IllegalStateException(type.getName() + "." + path + " is not an entry: " + v);
        }
        set(path, v == null ? new ArrayList<Map<String, Object>>() : v);
        return (DynamicObjectCollection) values.get(path);
    }

    public LocaleString getLocaleString(String path) {
        Object v = get(path);
        if (v == null || v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(String.valueOf(v));
    }

    private static Object unwrap(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** A deep copy: entries are copied, referenced rows are shared. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        c.parent = parent;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection rows = src instanceof LocaleDynamicObjectCollection
                        ? new LocaleDynamicObjectCollection() : new DynamicObjectCollection(src.getDynamicObjectType(), c);
                for (DynamicObject row : src) {
                    DynamicObject rc = row.copy();
                    rows.add(rc);
                    rc.parent = c;
                }
                v = rows;
            } else if (v instanceof OrmLocaleValue) {
                OrmLocaleValue l = new OrmLocaleValue();
                l.putAll((OrmLocaleValue) v);
                v = l;
            }
            c.values.put(e.getKey(), v);
        }
        return c;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
