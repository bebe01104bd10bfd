// Stand-in for the platform's string helpers (util package): the same helpers as the data-entity package's.
package kd.bos.util;

public final class StringUtils extends kd.bos.dataentity.utils.StringUtils {
    private StringUtils() {
    }
}
