// Stand-in for the tax base module's app-parameter reader. Parameters are store rows of bos_app_param:
// app (app number), org (org id; 0 or empty = the app-wide row) and one field per parameter key.
package kd.taxc.bdtaxr.common.util.param;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class SystemParamUtil {
    public static final String ENTITY = "bos_app_param";

    /** The app-wide value of the parameter, or null. */
    public static Object getAppParameter(String app, String key) {
        return value(app, 0L, key);
    }

    /** The org-level value of the parameter for every org (null where unset). */
    public static Map<Long, Object> getAppParameterBatch(String app, String key, List<Long> orgIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long org : orgIds == null ? Collections.<Long>emptyList() : orgIds) {
            result.put(org, value(app, org == null ? 0L : org, key));
        }
        return result;
    }

    /** A referenced value (metadata ref.<key>) comes as the referenced object, or as {"id": id} when not stored. */
    private static Object value(String app, long org, String key) {
        for (DynamicObject row : Store.rows(ENTITY)) {
            if (StoreRows.text(row, "app").equals(app) && StoreRows.id(row, "org") == org) {
                Object raw = row.values().get(key);
                if (raw == null || Metadata.refEntity(ENTITY, key) == null) {
                    return raw;
                }
                Object ref = row.get(key);
                if (ref != null) {
                    return ref;
                }
                Map<String, Object> idOnly = new HashMap<>(2);
                idOnly.put("id", raw);
                return idOnly;
            }
        }
        return null;
    }
}
