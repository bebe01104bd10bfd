// Stand-in for the platform's data set input from in-memory rows.
package kd.bos.algo.input;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;

public class CollectionInput implements Input {
    private final RowMeta meta;
    private final List<Object[]> rows;

    public CollectionInput(RowMeta meta, Collection<Object[]> rows) {
        this.meta = meta;
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public List<Object[]> getRows() {
        return rows;
    }
}
