// Stand-in for the platform's data set engine entry point.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class Algo {
    private final String key;

    private Algo(String key) {
        this.key = key;
    }

    public static Algo create(String key) {
        return new Algo(key);
    }

    /** A data set of all the inputs' rows (the first input's layout). */
    public DataSet createDataSet(Input... inputs) {
        List<Object[]> rows = new ArrayList<>();
        for (Input in : inputs) {
            rows.addAll(in.getRows());
        }
        return new DataSet(inputs[0].getRowMeta(), rows);
    }
}
