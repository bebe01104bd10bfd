// Stand-in support for the tax base module's helpers: raw field reads on store rows (ids, texts, flags).
package kd.taxc.bdtaxr.common.helper;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class StoreRows {

    private StoreRows() {
    }

    /** The id held by a field (an id or a referenced object); 0 when empty. */
    public static long id(DynamicObject row, String field) {
        Object k = Store.key(row.values().get(field));
        return k instanceof Long ? (Long) k : 0L;
    }

    /** The field as text; "" when empty. */
    public static String text(DynamicObject row, String field) {
        Object v = row.values().get(field);
        return v == null ? "" : String.valueOf(v);
    }

    /** True for true, "1" or "true". */
    public static boolean flag(DynamicObject row, String field) {
        String v = text(row, field);
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }
}
