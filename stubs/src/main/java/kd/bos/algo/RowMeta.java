// Stand-in for the platform's data set row layout (column names and types).
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final String[] names;
    private final DataType[] types;

    public RowMeta(String[] names, DataType[] types) {
        this.names = names.clone();
        this.types = types == null ? new DataType[names.length] : types.clone();
    }

    public DataType[] getDataTypes() {
        return types.clone();
    }

    /** The column index, or -1. */
    public int indexOf(String name) {
        return Arrays.asList(names).indexOf(name);
    }
}
