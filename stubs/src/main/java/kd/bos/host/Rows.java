// Stand-in infrastructure: finding, sorting and flattening store rows for the service helpers.
package kd.bos.host;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;

public final class Rows {
    private Rows() {
    }

    /** The stored rows of the entity that match all filters, sorted by orderBy ("a desc, b"). */
    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> r = new ArrayList<>();
        for (DynamicObject o : Store.rows(entity)) {
            if (QFilter.testAll(filters, o)) {
                r.add(o);
            }
        }
        sort(r, orderBy, DynamicObject::get);
        return r;
    }

    /**
     * Flat rows keyed by the selected paths (or their "as" aliases): ids for references, text for multilingual
     * values; one row per entry row when an entry field is selected (a row with empty entry fields if none); sorted
     * by selected keys or by paths of the stored rows.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        String[][] sel = select(fields);
        DynamicObjectType rowType = new DynamicObjectType(entity + "#query");
        List<DynamicObject[]> rows = new ArrayList<>();
        for (DynamicObject o : find(entity, filters, null)) {
            String entry = null;
            for (String[] f : sel) {
                int dot = f[0].indexOf('.');
                if (dot > 0 && o.get(f[0].substring(0, dot)) instanceof DynamicObjectCollection) {
                    entry = f[0].substring(0, dot);
                    break;
                }
            }
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry != null) {
                entryRows.addAll(o.getDynamicObjectCollection(entry));
            }
            if (entryRows.isEmpty()) {
                entryRows.add(null);
            }
            for (DynamicObject er : entryRows) {
                DynamicObject row = new DynamicObject(rowType);
                for (String[] f : sel) {
                    boolean inEntry = entry != null && f[0].startsWith(entry + ".");
                    Object v = !inEntry ? o.get(f[0]) : er == null ? null : er.get(f[0].substring(entry.length() + 1));
                    row.set(f[1], plain(v));
                }
                rows.add(new DynamicObject[] {row, o});
            }
        }
        // a key of the select list orders by the flat row, another path by the stored row
        sort(rows, orderBy, (r, k) -> r[0].values().containsKey(k) ? r[0].get(k) : r[1].get(k));
        DynamicObjectCollection out = new DynamicObjectCollection();
        rows.forEach(r -> out.add(r[0]));
        return out;
    }

    /** The select list as {path, key} pairs ("org.name as orgname" gives {"org.name", "orgname"}). */
    public static String[][] select(String fields) {
        List<String[]> r = new ArrayList<>();
        for (String f : fields.split(",")) {
            String[] p = f.trim().split("(?i)\\s+as\\s+");
            if (!p[0].isEmpty()) {
                r.add(new String[] {p[0].trim(), p.length > 1 ? p[1].trim() : p[0].trim()});
            }
        }
        return r.toArray(new String[0][]);
    }

    /** A referenced row as its id, a multilingual value as its text. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof DynamicObjectCollection) {
            return null;
        }
        return v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v;
    }

    public static <T> void sort(List<T> rows, String orderBy, BiFunction<T, String, Object> get) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<T> c = null;
        for (String part : orderBy.split(",")) {
            String[] p = part.trim().split("\\s+");
            boolean desc = p.length > 1 && "desc".equalsIgnoreCase(p[1]);
            Comparator<T> one = (a, b) -> compare(get.apply(a, p[0]), get.apply(b, p[0]));
            one = desc ? one.reversed() : one;
            c = c == null ? one : c.thenComparing(one);
        }
        rows.sort(c);
    }

    private static BigDecimal num(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) v).trim());
        }
        return null;
    }

    /** A value as text: dates as "yyyy-MM-dd HH:mm:ss", booleans as "1"/"0". */
    public static String text(Object v) {
        v = plain(v);
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
    }

    /** Equality across the forms a value takes: 5 = 5L = "5", true = "1", a row = its id. */
    public static boolean eq(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    /** Order of two values (numbers by value, dates by time or by their date text); nulls first. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null && b == null ? 0 : (a == null ? -1 : 1);
        }
        BigDecimal x = num(a);
        BigDecimal y = num(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        String s = text(a);
        String t = text(b);
        if (a instanceof Date != b instanceof Date) {
            int n = Math.min(s.length(), t.length());
            return s.substring(0, n).compareTo(t.substring(0, n));
        }
        return s.compareTo(t);
    }

    /** Items of an "in" value: a collection, an array or one value. */
    public static List<Object> items(Object v) {
        List<Object> r = new ArrayList<>();
        if (v instanceof Collection) {
            r.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(v); i++) {
                r.add(java.lang.reflect.Array.get(v, i));
            }
        } else {
            r.add(v);
        }
        return r;
    }
}
