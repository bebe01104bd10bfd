// Stand-in for the tax base module's date helper (utils package): parsing and formatting.
package kd.taxc.bdtaxr.common.utils.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null for a blank or unreadable text. */
    public static Date stringToDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String s = text.trim();
        return stringToDate(s, s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
    }

    public static Date stringToDate(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = f.parse(text.trim(), pos);
        return pos.getIndex() == text.trim().length() ? d : null;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatHMS(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
