// Stand-in for the platform's data set row.
package kd.bos.algo;

import java.math.BigDecimal;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object[] values() {
        return values;
    }

    public Object get(String name) {
        int i = meta.indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("no column " + name);
        }
        return values[i];
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
    }

    public Long getLong(String name) {
        BigDecimal v = getBigDecimal(name);
        return v == null ? null : v.longValue();
    }

    public Integer getInteger(String name) {
        BigDecimal v = getBigDecimal(name);
        return v == null ? null : v.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return v.toString().trim().isEmpty() ? null : new BigDecimal(v.toString().trim());
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(values);
    }
}
