// Stand-in for the tax base module's id generator: a random unique text id.
package kd.taxc.bdtaxr.common.util;

public class UUID {

    /** 32 hex characters. */
    public static String randomUUID() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
