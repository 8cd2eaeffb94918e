package com.melvolin.fintech.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers; dates travel as "yyyy/MM/dd" strings, month names are Indonesian.
 */
public class DateUtil {
    private static final String DATE_FORMAT = "yyyy/MM/dd";
    /**
     * The Indonesian locale gives the month names. Each method creates its own SimpleDateFormat
     * because the class is not thread-safe.
     */
    private static final Locale LOCALE = new Locale("id");

    public static String getCurrentDate() {
        return getCurrentDate(DATE_FORMAT);
    }

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, LOCALE).format(new Date());
    }

    /**
     * The date the given number of days from today, e.g. -7 for a week ago.
     */
    public static String getDateAfterCalc(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding days carries across month and year boundaries. For example, -7 from the 3rd of a
        // month lands in the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DATE_FORMAT, LOCALE).format(calendar.getTime());
    }

    /**
     * Re-formats a date string; an unparsable one is returned as it is.
     */
    public static String getFormatDate(String date, String inputPattern, String outputPattern) {
        try {
            // A null date throws a NullPointerException, which is caught and returns null. An
            // invalid pattern throws an IllegalArgumentException, which is not caught.
            Date parsed = new SimpleDateFormat(inputPattern, LOCALE).parse(date);
            return new SimpleDateFormat(outputPattern, LOCALE).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * The last day of the month of a "yyyy/MM/dd" date.
     */
    public static Date getLastDateFromMonth(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // An unparsable date is only logged, and the calendar keeps the current time, so the
            // result is the end of the current month. A null date throws.
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, LOCALE).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // getActualMaximum follows the month's length, for example 30 for April and 29 for a
        // leap-year February. The time of day stays as parsed.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * The month's name for 1 to 12, e.g. 1 gives "Januari".
     */
    public static String getMonthFromInteger(int month) {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 first, so a day such as the 31st cannot push the month forward, for
        // example turning month 2 into March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The argument is 1-based and Calendar.MONTH is 0-based. Out-of-range values roll over
        // leniently, so 0 gives "Desember".
        calendar.set(Calendar.MONTH, month - 1);
        return new SimpleDateFormat("MMMM", LOCALE).format(calendar.getTime());
    }

    /**
     * A time in epoch milliseconds as "dd/MM/yyyy HH:mm".
     */
    public static String getCurrentTime(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", LOCALE).format(new Date(millis));
    }
}
