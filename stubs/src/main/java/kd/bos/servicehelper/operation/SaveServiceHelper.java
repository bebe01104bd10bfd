// Stand-in for the platform's direct save (no operation plugins): writes the rows to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    /** Writes each row (new ids assigned where missing, also on the given objects); returns the rows. */
    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject o : objs) {
            Store.save(o);
        }
        return objs;
    }

    /** Writes back rows that already exist. */
    public static void update(DynamicObject[] objs) {
        save(objs);
    }
}
