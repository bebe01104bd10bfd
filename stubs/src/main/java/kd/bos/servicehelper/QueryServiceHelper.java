// Stand-in for the platform's flat queries over the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMetaFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Rows;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    /** Flat rows keyed by the selected paths or aliases; one row per entry row when an entry field is selected. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return Rows.query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        return Rows.query(entity, fields, filters, orderBy);
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection r = query(entity, fields, filters);
        return r.isEmpty() ? null : r.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Rows.find(entity, filters, null).isEmpty();
    }

    public static boolean exists(String entity, Object pk) {
        return Store.get(entity, pk) != null;
    }

    /** The query as a data set whose columns are the selected keys. */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        // This stub never reads algoKey, whereas the platform uses it to label the data set's
        // query.
        String[][] sel = Rows.select(fields);
        String[] names = new String[sel.length];
        for (int i = 0; i < sel.length; i++) {
            names[i] = sel[i][1];
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject o : query(entity, fields, filters, orderBy)) {
            Object[] v = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                v[i] = o.get(names[i]);
            }
            rows.add(v);
        }
        return new DataSet(RowMetaFactory.createRowMeta(names, null), rows);
    }
}
