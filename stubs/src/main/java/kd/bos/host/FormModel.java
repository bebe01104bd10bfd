// Stand-in infrastructure (not a platform API): the data model of a host form (IDataModel).
package kd.bos.host;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * Entry structure from metadata (of the form, then of its entity): a field declared as
 * {@code field.<entry>.<name>} or {@code ref.<entry>.<name>} belongs to that entry; {@code subentry.<entry>=<parent>}
 * makes an entry a sub-entry whose rows live under the parent entry's current row. Other fields are header fields.
 * setValue raises propertyChanged when the value changes, except while the form creates or loads its data.
 */
public class FormModel implements IDataModel {
    private final FormHost view;
    private final Map<String, Integer> current = new HashMap<>();
    private Map<String, String> fieldEntries;
    private DynamicObject data;
    private boolean changed;
    private boolean initializing;

    FormModel(FormHost view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    /** While the data is created or loaded (createNewData, afterCreateNewData, afterLoadData) no propertyChanged is raised. */
    void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    void setData(DynamicObject data) {
        this.data = data;
        current.clear();
        changed = false;
    }

    /** The entry a field belongs to, or null for a header field. */
    public String entryOf(String field) {
        if (fieldEntries == null) {
            fieldEntries = new HashMap<>();
            for (String id : new String[] {view.getEntityId(), view.metaId()}) {
                Properties p = Metadata.of(id);
                for (String k : p.stringPropertyNames()) {
                    String[] s = k.split("\\.");
                    if (s.length == 3 && ("field".equals(s[0]) || "ref".equals(s[0]))) {
                        fieldEntries.put(s[2], s[1]);
                    }
                }
            }
        }
        return fieldEntries.get(field);
    }

    public boolean isEntry(String key) {
        entryOf(key);
        return fieldEntries.containsValue(key) || view.meta("subentry." + key) != null
                || data.values().get(key) instanceof DynamicObjectCollection;
    }

    private DynamicObjectCollection rows(String entry) {
        String parent = view.meta("subentry." + entry);
        if (parent == null) {
            return data.getDynamicObjectCollection(entry);
        }
        DynamicObject row = currentRow(parent);
        return row == null ? new DynamicObjectCollection() : row.getDynamicObjectCollection(entry);
    }

    private DynamicObject currentRow(String entry) {
        int i = getEntryCurrentRowIndex(entry);
        return i < 0 ? null : rows(entry).get(i);
    }

    private DynamicObject owner(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection c = rows(entry);
        return row >= 0 && row < c.size() ? c.get(row) : null;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The includeEntry argument is ignored in this stub, so the same whole data object, with its
     * entry rows, comes back whether it is true or false, whereas in the platform the flag decides
     * whether entry data is included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        return getValue(key, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject o = owner(key, row);
        return o == null ? null : o.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject o = owner(key, row);
        if (o == null) {
            return;
        }
        Object old = o.get(key);
        o.set(key, value);
        Object now = o.get(key);
        changed = true;
        if (!initializing && !same(old, now)) {
            PropertyChangedArgs a = new PropertyChangedArgs(new DataEntityProperty(key, null),
                    new ChangeData[] {new ChangeData(old, now)});
            view.fire(p -> p.propertyChanged(a));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(Store.key(a), Store.key(b));
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection c = rows(entryKey);
        return row >= 0 && row < c.size() ? c.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return rows(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        String parent = view.meta("subentry." + entryKey);
        if (parent != null && currentRow(parent) == null) {
            throw new IllegalStateException(entryKey + ": no current row of " + parent);
        }
        DynamicObjectCollection c = rows(entryKey);
        c.addNew();
        current.put(entryKey, c.size() - 1);
        changed = true;
        return c.size() - 1;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection c = rows(entryKey);
        if (row >= 0 && row < c.size()) {
            c.remove(row);
            Integer i = current.get(entryKey);
            if (i != null && i >= row) {
                current.put(entryKey, Math.max(i - 1, c.isEmpty() ? -1 : 0));
            }
            changed = true;
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        rows(entryKey).clear();
        current.remove(entryKey);
        changed = true;
    }

    /** The current row; 0 when rows exist but none was made current, -1 without rows. */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = rows(entryKey).size();
        Integer i = current.get(entryKey);
        return size == 0 ? -1 : i == null || i < 0 ? 0 : Math.min(i, size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        current.put(entryKey, row);
    }

    @Override
    public boolean isDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }
}
