// Stand-in for the tax base module's string helper (utils package); null-safe.
package kd.taxc.bdtaxr.common.utils.string;

public class StringUtil {

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
