// Stand-in for the platform's one row of a list (selected or shown).
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final int rowKey;
    private final String name;

    public ListSelectedRow(Object primaryKeyValue, int rowKey, String name) {
        this.primaryKeyValue = primaryKeyValue;
        this.rowKey = rowKey;
        this.name = name;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    /** Index of the row in the list as shown. */
    public int getRowKey() {
        return rowKey;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return String.valueOf(primaryKeyValue);
    }
}
