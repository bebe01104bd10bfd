/*
 * Validates positive-integer strings in two steps: a digits-only regex, then a parse.
 */
package kd.taxc.ictm.common.util;

/**
 * @Description: 字符串工具类
 */
public class StringUtil {

    /**
     * 是否为正整数（仅由数字组成、大于0且在long范围内），如"123"为true，"0"、"-1"、"1.5"、"abc"、空串为false
     */
    public static boolean isPositiveInteger(String str) {
        if (str == null || !str.matches("[0-9]+")) {
            return false;
        }
        try {
            // The regex accepts "99999999999999999999", which overflows long, so the catch turns
            // it into false.
            return Long.parseLong(str) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
