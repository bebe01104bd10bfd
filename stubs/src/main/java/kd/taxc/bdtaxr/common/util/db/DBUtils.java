// Stand-in for the tax base module's database helper: new long ids from the store's id counter.
package kd.taxc.bdtaxr.common.util.db;

import kd.bos.host.Store;

public class DBUtils {

    /** A new id, unique in the process whatever the entity. */
    public static long getLongId(String entity) {
        return Store.newId();
    }
}
