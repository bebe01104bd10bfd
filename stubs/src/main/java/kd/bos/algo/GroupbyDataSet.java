// Stand-in for the platform's grouped data set: group columns plus the sums asked for.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final RowMeta meta;
    private final List<Object[]> rows;
    private final String[] groups;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(RowMeta meta, List<Object[]> rows, String[] groups) {
        this.meta = meta;
        this.rows = rows;
        this.groups = groups;
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    /** One row per group (in order of first occurrence); a sum treats empty values as 0. */
    public DataSet finish() {
        Map<List<Object>, BigDecimal[]> acc = new LinkedHashMap<>();
        for (Object[] v : rows) {
            Row row = new Row(meta, v);
            Object[] key = new Object[groups.length];
            for (int i = 0; i < groups.length; i++) {
                key[i] = row.get(groups[i]);
            }
            BigDecimal[] s = acc.computeIfAbsent(Arrays.asList(key), k -> {
                BigDecimal[] z = new BigDecimal[sums.size()];
                Arrays.fill(z, BigDecimal.ZERO);
                return z;
            });
            for (int i = 0; i < sums.size(); i++) {
                BigDecimal b = row.getBigDecimal(sums.get(i));
                s[i] = b == null ? s[i] : s[i].add(b);
            }
        }
        String[] names = new String[groups.length + sums.size()];
        DataType[] types = new DataType[names.length];
        for (int i = 0; i < groups.length; i++) {
            names[i] = groups[i];
            types[i] = meta.indexOf(groups[i]) < 0 ? null : meta.getDataTypes()[meta.indexOf(groups[i])];
        }
        for (int i = 0; i < sums.size(); i++) {
            names[groups.length + i] = sums.get(i);
        }
        List<Object[]> out = new ArrayList<>();
        acc.forEach((k, s) -> {
            Object[] o = new Object[names.length];
            System.arraycopy(k.toArray(), 0, o, 0, groups.length);
            System.arraycopy(s, 0, o, groups.length, s.length);
            out.add(o);
        });
        return new DataSet(new RowMeta(names, types), out);
    }
}
