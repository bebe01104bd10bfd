/*
 * Gives the module one emptiness rule by delegating to commons-lang3 ObjectUtils.isEmpty.
 * isNotEmpty is its exact negation.
 */
package kd.taxc.ictm.common.util;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description: 空值校验工具类
 */
public class EmptyCheckUtils {

    /**
     * 是否为空：null、空字符串、空集合、空Map、空数组为空；Boolean.FALSE、数值0不为空
     */
    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }

    /**
     * 是否不为空
     */
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
