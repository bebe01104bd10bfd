// Stand-in for the platform's ORM compare operators.
package kd.bos.orm.query;

public final class QCP {
    /**
     * The platform's QCP also names further operators, such as large_than; this stub has only
     * these five.
     */
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String not_in = "not in";
    public static final String like = "like";

    private QCP() {
    }
}
