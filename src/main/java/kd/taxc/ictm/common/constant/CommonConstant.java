/*
 * Shared string constants: a "#" separator, a cache key name, and a comma separator for
 * detail-table ids.
 */
package kd.taxc.ictm.common.constant;

public class CommonConstant {

    /** 分割符常量 */
    public static final String SPLIT_STRING = "#";

    /**
     * 缓存key
     */
    public final static String DECLARE_FILL_FORM_VALUE_CACHE = "declareFillValueCache";

    public static final String DETAIL_TABLE_ID_SPLIT = ",";

}
