// Stand-in for the platform's data set input.
package kd.bos.algo;

import java.util.List;

public interface Input {
    RowMeta getRowMeta();

    List<Object[]> getRows();
}
