// Stand-in for the platform's data set: an in-memory row set read once through a cursor (copy() for another pass).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.host.Rows;
import kd.bos.orm.query.QFilter;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final RowMeta meta;
    private final List<Object[]> rows;
    private int pos;

    public DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = new ArrayList<>(rows);
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    private List<Object[]> rest() {
        return rows.subList(pos, rows.size());
    }

    /** A new data set of the rows not yet read. */
    public DataSet copy() {
        return new DataSet(meta, rest());
    }

    public boolean isEmpty() {
        return pos >= rows.size();
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        return new Row(meta, rows.get(pos++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** The rows matching an expression as written by QFilter.toString(). */
    public DataSet filter(String expr) {
        QFilter f = QFilter.parse(expr);
        List<Object[]> r = new ArrayList<>();
        for (Object[] v : rest()) {
            Row row = new Row(meta, v);
            if (f.test(name -> java.util.Collections.singletonList(row.get(name)))) {
                r.add(v);
            }
        }
        pos = rows.size();
        return new DataSet(meta, r);
    }

    /** The listed columns ("a, b as c"). */
    public DataSet select(String fields) {
        String[][] sel = Rows.select(fields);
        String[] names = new String[sel.length];
        DataType[] types = new DataType[sel.length];
        int[] idx = new int[sel.length];
        for (int i = 0; i < sel.length; i++) {
            names[i] = sel[i][1];
            idx[i] = meta.indexOf(sel[i][0]);
            if (idx[i] < 0) {
                throw new IllegalArgumentException("no column " + sel[i][0]);
            }
            types[i] = meta.getDataTypes()[idx[i]];
        }
        List<Object[]> r = new ArrayList<>();
        for (Object[] v : rest()) {
            Object[] o = new Object[idx.length];
            for (int i = 0; i < idx.length; i++) {
                o[i] = v[idx[i]];
            }
            r.add(o);
        }
        pos = rows.size();
        return new DataSet(new RowMeta(names, types), r);
    }

    /** The distinct rows, first occurrence kept. */
    public DataSet distinct() {
        Set<List<Object>> seen = new LinkedHashSet<>();
        for (Object[] v : rest()) {
            seen.add(Arrays.asList(v));
        }
        List<Object[]> r = new ArrayList<>();
        seen.forEach(l -> r.add(l.toArray()));
        pos = rows.size();
        return new DataSet(meta, r);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        GroupbyDataSet g = new GroupbyDataSet(meta, new ArrayList<>(rest()), fields);
        pos = rows.size();
        return g;
    }

    @Override
    public void close() {
        // Closing here only moves the cursor past the in-memory rows, since nothing else is held;
        // the platform's data set uses close to free the resources behind its query.
        pos = rows.size();
    }
}
