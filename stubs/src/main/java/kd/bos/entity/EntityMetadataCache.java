// Stand-in for the platform's entity metadata cache.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    /** The (one per process) type of the entity with this id. */
    public static MainEntityType getDataEntityType(String entityId) {
        // Bare type for any id; the platform loads designed metadata.
        return TYPES.computeIfAbsent(entityId, MainEntityType::new);
    }
}
