// Stand-in for the tax base module's date helper (util package): formatting and year/month/day arithmetic.
package kd.taxc.bdtaxr.common.util.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** "yyyy-MM-dd"; null for null. */
    public static String format(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** 1 January of the date's year, 00:00. */
    public static Date getFirstDateOfYear(Date date) {
        Calendar c = dayStart(date);
        c.set(Calendar.DAY_OF_YEAR, 1);
        return c.getTime();
    }

    /** 31 December of the date's year, 00:00. */
    public static Date getLastDateOfYear(Date date) {
        Calendar c = dayStart(date);
        c.set(Calendar.MONTH, Calendar.DECEMBER);
        c.set(Calendar.DAY_OF_MONTH, 31);
        return c.getTime();
    }

    public static Date addYear(Date date, int years) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.YEAR, years);
        return c.getTime();
    }

    public static int getYearOfDate(Date date) {
        return field(date, Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonthOfDate(Date date) {
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getDayOfDate(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    private static int field(Date date, int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }

    private static Calendar dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
