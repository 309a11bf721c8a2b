/*
 * Formats Dates as day.month.year, time, weekday and ISO-style strings, parses the matching
 * patterns back, and computes day spans. The formatting and parsing methods each build a fresh
 * SimpleDateFormat, mostly with the default locale and always in the default time zone. The
 * "yyyy-MM-dd HH:mm:ss" pattern is parsed by renderDateFromIso, parseIsoDateTime and
 * getDateDurationFromIso before formatting or handing off to getDateDuration.
 * renderWeekday(String) and parseIsoDateTime route through parseDate.
 */
package de.galveno.egmmobil.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Datum und Zeit Handling
 */
public class DateHandler {

    /**
     * Fixed day length of 86,400,000 ms, used as the unit by getDateDuration and as the all-day
     * bound in isAllDayHelper.
     */
    public static long DAY_IN_MILLIS = 24L * 3600L * 1000L;     // 24h * 3600s

    /********************************************
     * Datum erzeugen
     ********************************************/

    public static String renderDate(Date dateTime, Locale locale) {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from sharing
        // state between callers.
        SimpleDateFormat formater = new SimpleDateFormat("dd.MM.yyyy", locale);
        return formater.format(dateTime);
    }

    public static String renderDate(Date dateTime) {
        SimpleDateFormat formater = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return formater.format(dateTime);
    }

    public static String renderDateLong(Date dateTime) {
        SimpleDateFormat formater = new SimpleDateFormat("E, dd. MMM yyyy", Locale.getDefault());
        return formater.format(dateTime);
    }

    /**
     * Only a leading match is needed, so text after the seconds is ignored. Input that does not
     * match from the start throws ParseException to the caller.
     */
    public static String renderDateFromIso(String dateTime) throws ParseException {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat formater = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        Date date = parser.parse(dateTime);
        return formater.format(date);
    }

    public static String renderTime(Date dateTime, Locale locale) {
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm", locale);
        return formater.format(dateTime);
    }

    public static String renderTime(Date dateTime) {
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return formater.format(dateTime);
    }

    public static String renderWeekday(Date dateTime, Locale locale) {
        SimpleDateFormat formater = new SimpleDateFormat("EEEE", locale);
        return formater.format(dateTime);
    }

    /**
     * The input must be in day.month.year form; the weekday name comes out in the default locale.
     */
    public static String renderWeekday(String dateTime) throws ParseException {
        Date parsed = parseDate(dateTime, "dd.MM.yyyy");
        return renderWeekday(parsed, Locale.getDefault());
    }

    public static String renderWeekdayShort(Date dateTime, Locale locale) {
        SimpleDateFormat formater = new SimpleDateFormat("EEE", locale);
        return formater.format(dateTime);
    }

    public static String renderDateToIso(Date dateTime) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dateTime);
    }

    public static String renderTimeToIso(Date dateTime) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(dateTime);
    }

    /********************************************
     * Datum parsen
     ********************************************/

    public static Date parseDateTime(String dateTime, Locale locale) throws ParseException {
        SimpleDateFormat parser = new SimpleDateFormat("dd.MM.yyyy HH:mm", locale);
        return parser.parse(dateTime);
    }

    public static Date parseDate(String dateTime, String format) throws ParseException {
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.getDefault());
        return parser.parse(dateTime);
    }

    public static Date parseIsoDateTime(String dateTime) throws ParseException {
        return parseDate(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Only the time fields are set, so the Date falls on the epoch day in the default zone;
     * compare just the time of day.
     */
    public static Date parseIsoTime(String time) throws ParseException{
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        return parser.parse(time);
    }

    /********************************************
     * Zeitdauer
     ********************************************/

    public static int getDateDurationFromIso(String dateTimeFrom, String dateTimeUntil) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        int diffDays = 0;
        try {
            Date from = parser.parse(dateTimeFrom);
            Date until = parser.parse(dateTimeUntil);
            diffDays = getDateDuration(from, until);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diffDays;
    }

    public static int getDateDuration(Date dateTimeFrom, Date dateTimeUntil) {
        long millis = dateTimeUntil.getTime() - dateTimeFrom.getTime();
        TimeZone tz = TimeZone.getDefault();
        millis += tz.getOffset(dateTimeUntil.getTime()) - tz.getOffset(dateTimeFrom.getTime());
        // Integer division truncates toward zero: 47h gives 1, -25h gives -1. The zone offset
        // difference is added first, so a 23h day across a clock change counts as one day.
        return (int)(millis / DAY_IN_MILLIS);
    }

    /**
     * Returns true for spans of one day minus one minute up to exactly one day, measured on the
     * default-zone Calendar.
     */
    public static boolean isAllDayHelper(Date dateTimeFrom, Date dateTimeUntil, boolean ignoreDate) {
        Calendar from = Calendar.getInstance();
        from.setTime(dateTimeFrom);
        Calendar until = Calendar.getInstance();
        until.setTime(dateTimeUntil);
        if (ignoreDate) {
            // Both are pinned to the same calendar day, so only the time-of-day gap counts. For
            // example, 00:00 to 23:59 gives one day minus one minute and passes; 00:00 to 00:00
            // gives 0 and fails.
            from.set(2000, 0, 1);
            until.set(2000, 0, 1);
        }
        long diff = until.getTimeInMillis() - from.getTimeInMillis();
        // All day: span between one day minus one minute and exactly one day
        return (diff >= (DAY_IN_MILLIS - 60000L) && diff <= DAY_IN_MILLIS);
    }

    /**
     * Check if the given date lies in the past
     * @param dateInMillis - date in milliseconds
     */
    public static boolean isInPast(long dateInMillis) {

        Date now = new Date();
        Date date = new Date(dateInMillis);

        // Strictly earlier than now; a value equal to the current millisecond counts as not past.
        return date.getTime() < now.getTime();
    }

    /**
     * A null cal becomes a new Calendar for the current instant. Otherwise the caller's instance
     * is changed and returned. The date part is kept and milliseconds are zeroed. A lenient
     * Calendar rolls out-of-range values over, so hour 25 becomes 01:00 on the next day.
     */
    public static Calendar setTime(Calendar cal, int hourOfDay, int minute, int second) {
        if(cal == null) {
            cal = Calendar.getInstance();
        }
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

}
