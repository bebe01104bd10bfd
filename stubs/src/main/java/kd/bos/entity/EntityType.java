// Stand-in for the platform's entity type (an entity or one of its entries).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    public EntityType(String name, DynamicObjectType parent) {
        super(name, parent);
    }

    @Override
    protected DynamicObjectType createEntryType(String key) {
        return new EntityType(key, this);
    }

    List<DynamicObjectType> entries() {
        synchronized (entryTypes()) {
            return new ArrayList<>(entryTypes().values());
        }
    }
}
