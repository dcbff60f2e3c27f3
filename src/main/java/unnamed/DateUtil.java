/*
 * Date helpers built on SimpleDateFormat and Calendar, using the default locale and time zone.
 * getDayStart drops the time of day by formatting to a date-only pattern and parsing it back. Each
 * call creates its own formatter.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Midnight at the start of the date's day, in the default time zone.
     */
    public static Date getDayStart(Date date) throws ParseException {
        return parse(formatDate(date, "yyyy-MM-dd"), "yyyy-MM-dd");
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries into the month and year, so adding 1 to Jan 31 gives Feb 1. A negative
        // count goes back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parse(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }
}
