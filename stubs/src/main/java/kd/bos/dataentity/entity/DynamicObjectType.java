// Stand-in for the platform's data entity type (an entity, or one of its entries).
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import kd.bos.dataentity.metadata.clr.DataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.host.Metadata;
import kd.bos.host.Store;

public class DynamicObjectType {
    private final String name;
    private final DynamicObjectType parent;
    private final Map<String, DynamicObjectType> entries = Collections.synchronizedMap(new LinkedHashMap<>());

    public DynamicObjectType(String name) {
        this(name, null);
    }

    public DynamicObjectType(String name, DynamicObjectType parent) {
        this.name = name;
        this.parent = parent;
    }

    /** The entity id, or the entry key for an entry's type. */
    public String getName() {
        return name;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    /** The id of the entity this type belongs to (walks up from entries). */
    public String getRootName() {
        return parent == null ? name : parent.getRootName();
    }

    /** The type of the entry (or sub-entry) with this key; created on first use. */
    public DynamicObjectType getEntryType(String key) {
        return entries.computeIfAbsent(key, k -> createEntryType(k));
    }

    protected DynamicObjectType createEntryType(String key) {
        return new DynamicObjectType(key, this);
    }

    protected Map<String, DynamicObjectType> entryTypes() {
        return entries;
    }

    /** The entity a basedata field of this type references (metadata {@code ref.}), or null. */
    public String refEntity(String field) {
        return Metadata.refEntity(getRootName(), parent == null ? field : name + "." + field);
    }

    /** Whether the entity's metadata declares the field {@code type.<field>=decimal}. */
    public boolean isDecimal(String field) {
        return "decimal".equals(Metadata.get(getRootName(), "type." + field));
    }

    /**
     * The properties named in the entity's metadata: {@code field.<name>=<display name>} and {@code ref.<name>}
     * ({@code field.<entry>.<name>} / {@code ref.<entry>.<name>} for an entry), and for an entity the fields its
     * stored rows hold.
     */
    public DataEntityPropertyCollection getProperties() {
        Properties p = Metadata.of(getRootName());
        String prefix = parent == null ? "" : name + ".";
        TreeSet<String> names = new TreeSet<>();
        for (String k : p.stringPropertyNames()) {
            for (String kind : new String[] {"field.", "ref."}) {
                if (k.startsWith(kind + prefix) && !k.substring((kind + prefix).length()).contains(".")) {
                    names.add(k.substring((kind + prefix).length()));
                }
            }
        }
        if (parent == null) {
            Store.rows(name).forEach(row -> names.addAll(row.values().keySet()));
        }
        DataEntityPropertyCollection r = new DataEntityPropertyCollection();
        for (String n : names) {
            String caption = p.getProperty("field." + prefix + n);
            r.add(new DataEntityProperty(n, caption == null ? null : new LocaleString(caption.trim())));
        }
        return r;
    }

    @Override
    public String toString() {
        return name;
    }
}
