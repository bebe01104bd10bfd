// Stand-in for the platform's business data loading (full rows from the in-memory store).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.host.Metadata;
import kd.bos.host.Rows;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    /** The matching rows, with only the fields of the select list (and id) loaded. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return Rows.find(entity, filters, orderBy).stream().map(r -> selected(r, fields)).toArray(DynamicObject[]::new);
    }

    /** The row less the fields the select list leaves out (a field "a.b" keeps field a). */
    private static DynamicObject selected(DynamicObject row, String fields) {
        if (fields == null || fields.trim().isEmpty()) {
            return row;
        }
        java.util.Set<String> keep = new java.util.HashSet<>();
        keep.add("id");
        for (String f : fields.split(",")) {
            keep.add(f.trim().split("\\.")[0]);
        }
        row.values().keySet().retainAll(keep);
        return row;
    }

    /** The rows with these ids, in the order of the ids; missing ids are skipped. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> r = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject o = Store.get(type.getName(), pk);
            if (o != null) {
                r.add(o);
            }
        }
        return r.toArray(new DynamicObject[0]);
    }

    /** The row with this id, or null; an entity stored with another (metadata entity=) reads that one's rows. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.get(Metadata.entityOf(entity), pk);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    /** The first matching row, or null. */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> r = Rows.find(entity, filters, null);
        return r.isEmpty() ? null : selected(r.get(0), fields);
    }
}
