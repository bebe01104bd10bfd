// Stand-in for the tax base module's emptiness check (utils package); same rules as the util package's.
package kd.taxc.bdtaxr.common.utils;

public class EmptyCheckUtils {

    public static boolean isEmpty(Object o) {
        return kd.taxc.bdtaxr.common.util.EmptyCheckUtils.isEmpty(o);
    }
}
