/*
 * Thirteen month rows of a form, the previous year's December followed by the current January to
 * December, each tied to a row-dimension key, a year offset, a calendar month, and an
 * access-config month code and label. Given a reference date, an entry resolves its month's first
 * and last day in the reference year plus the offset, through DateUtils. Static lookups find an
 * entry by row dimension, or turn an access-config month code into its label.
 */
package kd.taxc.ictm.common.enums;

import java.util.Arrays;
import java.util.Date;

import kd.taxc.ictm.common.util.DateUtils;

public enum  AccessConfigRowDimensionEnum {
    PRE_YEAR_DEC("qyxtzqk_preyear_dec", -1, 12, "0", "上年12月"),
    CUR_YEAR_JAN("qyxtzqk_curyear_jan", 0, 1, "1", "1月"),
    CUR_YEAR_FEB("qyxtzqk_curyear_feb", 0, 2, "2", "2月"),
    CUR_YEAR_MAR("qyxtzqk_curyear_mar", 0, 3, "3", "3月"),
    CUR_YEAR_APR("qyxtzqk_curyear_apr", 0, 4, "4", "4月"),
    CUR_YEAR_MAY("qyxtzqk_curyear_may", 0, 5, "5", "5月"),
    CUR_YEAR_JUN("qyxtzqk_curyear_jun", 0, 6, "6", "6月"),
    CUR_YEAR_JUL("qyxtzqk_curyear_jul", 0, 7, "7", "7月"),
    CUR_YEAR_AUG("qyxtzqk_curyear_aug", 0, 8, "8", "8月"),
    CUR_YEAR_SEPT("qyxtzqk_curyear_sept", 0, 9, "9", "9月"),
    CUR_YEAR_OCT("qyxtzqk_curyear_oct", 0, 10, "10", "10月"),
    CUR_YEAR_NOV("qyxtzqk_curyear_nov", 0, 11, "11", "11月"),
    CUR_YEAR_DEC("qyxtzqk_curyear_dec", 0, 12, "12", "12月");


    /**
     * 行维度值
     */
    private String rowDimension;

    /**
     * 与申报表所属年度的差值
     */
    private Integer diffYear;

    /**
     * 月份
     */
    private Integer month;

    /**
     * 接入向导配置中的月份编码
     */
    private String accessConfigMonth;

    /**
     * 接入向导配置中的月份名称
     */
    private String accessConfigMonthName;

    AccessConfigRowDimensionEnum(String rowDimension, Integer diffYear, Integer month, String accessConfigMonth, String accessConfigMonthName) {
        this.rowDimension = rowDimension;
        this.diffYear = diffYear;
        this.month = month;
        this.accessConfigMonth = accessConfigMonth;
        this.accessConfigMonthName = accessConfigMonthName;
    }

    public String getRowDimension() {
        return rowDimension;
    }

    /**
     * Only the reference date's year is used. For a date in year Y, PRE_YEAR_DEC gives the first
     * day of December of Y−1, and CUR_YEAR_MAR gives the first day of March of Y.
     */
    public Date getStartDate(Date skssqq) {
        int year = DateUtils.getYear(skssqq) + diffYear;
        return DateUtils.getFirstDayOfMonthDate(year, month);
    }

    /**
     * Uses the same year arithmetic as getStartDate, but resolves the month's last day, so
     * February follows whatever DateUtils computes for that year.
     */
    public Date getEndDate(Date skssqq) {
        int year = DateUtils.getYear(skssqq) + diffYear;
        return DateUtils.getLastDayOfMonthDate(year, month);
    }

    public String getAccessConfigMonth() {
        return accessConfigMonth;
    }

    public String getAccessConfigMonthName() {
        return accessConfigMonthName;
    }

    /**
     * Returns null when no key matches; a null argument also gives null, because equals(null) is
     * false.
     */
    public static AccessConfigRowDimensionEnum getByRowDimension(String rowDimension) {
        return Arrays.stream(AccessConfigRowDimensionEnum.values()).filter(p -> p.getRowDimension().equals(rowDimension)).findFirst().orElse(null);
    }

    /**
     * 通过接入向导配置中的月份获取月份名称
     */
    public static String getMonthNameByAccessConfigMonth(String month) {
        // The codes "0" to "12" are distinct, so at most one entry matches. "0" yields the
        // previous-year December label, and an unknown or null code returns "".
        AccessConfigRowDimensionEnum rowDimensionEnum = Arrays.stream(AccessConfigRowDimensionEnum.values()).filter(p -> p.getAccessConfigMonth().equals(month)).findFirst().orElse(null);
        if (rowDimensionEnum == null) {
            return "";
        }
        return rowDimensionEnum.getAccessConfigMonthName();
    }

}
