/*
 * Numeric comparison conditions, where each constant supplies its own isMatch. GREATER_THAN uses
 * compareTo, which ignores scale, so 2.0 compared with 2.00 does not match.
 */
package kd.taxc.ictm.common.enums;

import java.math.BigDecimal;

/**
 * 数值比较条件
 */
public enum BigDecimalValueConditionEnum {
    /**
     * 大于
     */
    GREATER_THAN {
        @Override
        public boolean isMatch(BigDecimal value, BigDecimal compareValue) {
            return value.compareTo(compareValue) > 0;
        }
    };

    /**
     * 数值是否满足条件
     *
     * @param value        待比较的值
     * @param compareValue 比较基准值
     */
    public abstract boolean isMatch(BigDecimal value, BigDecimal compareValue);
}
