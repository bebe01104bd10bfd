/*
 * Converts between dates and strings and derives year and month boundaries. Every call builds its
 * own SimpleDateFormat or Calendar, so no formatter or calendar is shared between threads. A null
 * input gives null, or 0 from getYear, and a parse failure is swallowed into null. The year
 * boundaries reuse getYear and the month helpers, so every result falls at midnight in the default
 * time zone.
 */
package kd.taxc.ictm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 日期工具类
 */
public class DateUtils {

    /** 默认日期格式 */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    /**
     * 日期格式化（yyyy-MM-dd），日期为空时返回null
     */
    public static String format(Date date) {
        return format(date, DEFAULT_PATTERN);
    }

    /**
     * 按指定格式格式化日期，日期为空时返回null
     */
    public static String format(Date date, String pattern) {
        // The date is checked first, so a null or invalid pattern only throws when a real date is
        // passed.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 字符串转日期（yyyy-MM-dd），为空或无法解析时返回null
     */
    public static Date stringToDate(String dateStr) {
        return stringToDate(dateStr, DEFAULT_PATTERN);
    }

    /**
     * 按指定格式将字符串转为日期，为空或无法解析时返回null
     */
    public static Date stringToDate(String dateStr, String pattern) {
        if (StringUtils.isBlank(dateStr)) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so "2023-13-01" rolls over to 2024-01-01
            // instead of giving null. parse(String) also ignores text after a valid date, so
            // "2023-01-01x" still parses.
            return new SimpleDateFormat(pattern).parse(dateStr.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 获取日期所在年份，日期为空时返回0
     */
    public static int getYear(Date date) {
        if (date == null) {
            // 0 is not a real year, so callers can treat it as "no date".
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 获取日期所在年度的第一天（1月1日 00:00:00）
     */
    public static Date getFirstDateOfYear(Date date) {
        // For any date in 2023, getYear gives 2023 and the month helper builds 2023-01-01
        // 00:00:00.000.
        return date == null ? null : getFirstDayOfMonthDate(getYear(date), 1);
    }

    /**
     * 获取日期所在年度的最后一天（12月31日 00:00:00）
     */
    public static Date getLastDateOfYear(Date date) {
        return date == null ? null : getLastDayOfMonthDate(getYear(date), 12);
    }

    /**
     * 获取指定年月的第一天（00:00:00）
     *
     * @param month 月份，1-12
     */
    public static Date getFirstDayOfMonthDate(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time, so the hour, minute, second and millisecond come out as
        // zero instead of the time of the call.
        calendar.clear();
        // Calendar months count from 0, hence month - 1. The default calendar is lenient, so month
        // 13 becomes January of the next year.
        calendar.set(year, month - 1, 1);
        return calendar.getTime();
    }

    /**
     * 获取指定年月的最后一天（00:00:00）
     *
     * @param month 月份，1-12
     */
    public static Date getLastDayOfMonthDate(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // The maximum is taken for the month just set: 28 for February 2023, 29 for February 2024,
        // 31 for December.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * 获取日期当天的开始时间（00:00:00.000）
     */
    public static Date getDayFirst(Date date) {
        return setTimeOfDay(date, 0, 0, 0, 0);
    }

    /**
     * Only the time fields are replaced. Year, month and day are kept as read in the default time
     * zone.
     */
    private static Date setTimeOfDay(Date date, int hour, int minute, int second, int millisecond) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }
}
