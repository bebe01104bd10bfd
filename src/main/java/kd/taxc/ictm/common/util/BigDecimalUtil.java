/*
 * Null-tolerant BigDecimal arithmetic and formatting for values of unknown type. Every operation
 * first runs its operands through toBigDecimal, which maps null and unparsable input to zero, so
 * callers can pass raw field values. The methods differ in whether null input or a zero divisor
 * yields null instead of a number, and in the rounding mode they apply.
 */
package kd.taxc.ictm.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import kd.sdk.annotation.SdkDeprecated;

/**
 * @Description: BigDecimal统一计算处理类
 */
@SdkDeprecated
public class BigDecimalUtil {
    /**
     * 默认2位精度
     * @param dec
     * @return
     */
    public static BigDecimal setScale(Object dec){
        return setScale(dec,2);
    }

    /**
     * 设置精度
     * @param dec
     * @param scale
     * @return
     */
    public static BigDecimal setScale(Object dec,int scale){
        // Null or unparsable input returns BigDecimal.ZERO unchanged, so its scale is 0 rather
        // than the requested one.
        BigDecimal bigDecimal = toBigDecimal(dec);
        if(bigDecimal==null){
            return BigDecimal.ZERO;
        }else{
            return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * BigDecimal的减法运算，
     * 两个参数都为null时，返回null。
     * @param dec1
     * @param dec2
     * @return
     */
    public static BigDecimal subtractObject(Object dec1, Object dec2) {
        if (dec1==null&&dec2==null){
            return null;
        }
        BigDecimal d1 = toBigDecimal(dec1);
        BigDecimal d2 = toBigDecimal(dec2);
        // Only the both-null case gives null; a single null operand counts as zero, so
        // subtractObject(null, 5) is -5.
        return d1.subtract(d2);
    }

    /**
     * @param dec1
     * @param dec2
     * @param scale
     * @return
     */
    public static BigDecimal subtractObject(Object dec1, Object dec2,int scale) {
        if (dec1==null&&dec2==null){
            return null;
        }
        BigDecimal d1 = toBigDecimal(dec1);
        BigDecimal d2 = toBigDecimal(dec2);
        return d1.subtract(d2).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * BigDecimal的除法运算
     * 其中除数为0时，返回null。
     * @param dec1
     * @param dec2
     * @param scale
     * @return
     */
    public static BigDecimal divideObject(Object dec1, Object dec2,int scale) {
        return divideObject(dec1, dec2, scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal divideObject(Object dec1, Object dec2,int scale, int roundingMode) {
        if (dec1==null&&dec2==null){
            return null;
        }
        /**
         * 除数为0时
         */
        if (toBigDecimal(dec2).signum() == 0) {
            return null;
        }
        BigDecimal d1 = toBigDecimal(dec1);
        BigDecimal d2 = toBigDecimal(dec2);
        return d1.divide(d2,scale, roundingMode);
    }


    /**
     * BigDecimal的乘法运算
     * 任一参数为null时，即为null 。
     * @param dec1
     * @param dec2
     * @return
     */
    public static BigDecimal multiplyObject(Object dec1, Object dec2,int scale) {
        if (dec1==null||dec2==null) return null;
        BigDecimal product= toBigDecimal(dec1).multiply(toBigDecimal(dec2));
        // This overload rounds half-even, unlike the others: 0.125 at scale 2 gives 0.12, where
        // half-up would give 0.13.
        return  product.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * BigDecimal的乘法运算
     * 任一参数为null时，即为null 。
     * @param dec1
     * @param dec2
     * @return
     */
    public static BigDecimal multiplyObject(Object dec1, Object dec2,int scale, int roundingMode) {
        if (dec1==null||dec2==null) return null;
        BigDecimal product= toBigDecimal(dec1).multiply(toBigDecimal(dec2));
        return  product.setScale(scale, roundingMode);
    }

    /**
     * BigDecimal的加法运算
     * @param dec1
     * @param dec2
     * @return
     */
    public static BigDecimal addObject(Object dec1, Object dec2){
        if(dec1==null&&dec2==null){
            return null;
        }
        BigDecimal d1 = toBigDecimal(dec1);
        BigDecimal d2 = toBigDecimal(dec2);
        // A single null operand counts as zero, so addObject(null, 2) is 2.
        return d1.add(d2);
    }

    /**
     * Conversion order is: null becomes zero, a BigDecimal is returned as is, Integer and Long go
     * through their text, and Double goes through BigDecimal.valueOf so that 0.1 stays 0.1 rather
     * than its binary expansion. Anything else is handled through its trimmed toString.
     */
    public static BigDecimal toBigDecimal(Object obj) {
        if(obj==null){
            return BigDecimal.ZERO;
        }
        if (obj instanceof BigDecimal) {
            return (BigDecimal) obj;
        }

        if (obj instanceof Integer) {
            return new BigDecimal(obj.toString());
        }

        if (obj instanceof Long) {
            return new BigDecimal(obj.toString());
        }

        if (obj instanceof Double) {
            return BigDecimal.valueOf((Double) obj);
        }

        if(obj.toString()==null){
            return BigDecimal.ZERO;
        }
        /**
         * 处理科学计数法小数
         */
        String text=obj.toString().trim();
        // Any text containing e or E goes to the BigDecimal constructor, so "1.5E3" gives 1.5E+3,
        // while text such as "abc e" fails to parse and falls back to zero.
        if((text.toLowerCase()).contains("e")){
            try{
                return new BigDecimal(text);
            }catch(NumberFormatException numberformatexception){
                return BigDecimal.ZERO;
            }
        }
        // Plain text must start with a digit after an optional sign: "-12.5" and "+7" parse, while
        // ".5", "1,000" and empty text all give zero.
        if(text.matches("^[+-]?\\d+[\\.\\d]?\\d*+$")){
            return new BigDecimal(text);
        }
        return BigDecimal.ZERO;
    }

    public static final String thousandth(Object num) {
        // Uses the default locale's number format, which groups digits and keeps at most three
        // fraction digits, so 1234567.891 prints as 1,234,567.891 where commas group.
        return DecimalFormat.getNumberInstance().format(BigDecimalUtil.toBigDecimal(num));
    }

    public static String format(Object num,String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance());
        // The value is formatted as given, without going through toBigDecimal, so it must be a
        // Number; DecimalFormat rejects other types with IllegalArgumentException.
        return format.format(num);
    }
}
