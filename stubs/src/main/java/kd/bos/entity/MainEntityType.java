// Stand-in for the platform's main entity type.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectType;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name, null);
    }

    /** This entity and the entries met so far (and sub-entries), by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> r = new LinkedHashMap<>();
        collect(this, r);
        return r;
    }

    private static void collect(DynamicObjectType t, Map<String, EntityType> r) {
        r.put(t.getName(), (EntityType) t);
        for (DynamicObjectType c : ((EntityType) t).entries()) {
            collect(c, r);
        }
    }
}
