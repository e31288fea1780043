package com.obsaza.util;

import android.util.Log;

import org.joda.time.Duration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. The server sends date-times as "yyyy-MM-dd HH:mm:ss", the form the app sends too:
 * booking and parking times in local time, created_at values in UTC.
 */
public class DateUtils {

    private static final String SERVER_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats in the default locale, which App.changeLanguage sets. A null date gives "".
     */
    public static String formatDateAsString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Parses text with the pattern in local time; null when it does not parse.
     */
    public static Date formatStringAsDate(String text, String pattern) {
        return parse(text, pattern, TimeZone.getDefault());
    }

    /**
     * Parses a server date-time given in local time; null when it does not parse.
     */
    public static Date formatDateTimeToDateObject(String serverDateTime) {
        return parse(serverDateTime, SERVER_DATE_TIME_PATTERN, TimeZone.getDefault());
    }

    /**
     * Parses a server date-time given in UTC; null when it does not parse.
     */
    public static Date formatDateTimeToDateObjectWithUTC(String serverDateTime) {
        return parse(serverDateTime, SERVER_DATE_TIME_PATTERN, TimeZone.getTimeZone("UTC"));
    }

    private static Date parse(String text, String pattern, TimeZone timeZone) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(timeZone);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            Log.d("Obsaza", "Could not parse date: " + text);
            return null;
        }
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date addHoursToDate(Date date, int hours) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    public static Date addMinutesToDate(Date date, int minutes) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * Same day at hour:minute, with seconds and milliseconds zeroed.
     */
    public static Date setHourMinutesToDate(Date date, int hour, int minute) {
        Calendar calendar = toCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean isDateTheSameDay(Date date1, Date date2) {
        Calendar calendar1 = toCalendar(date1);
        Calendar calendar2 = toCalendar(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The timestamp is in seconds.
     */
    public static Date timeStampToDate(int unixSeconds) {
        return new Date(unixSeconds * 1000L);
    }

    /**
     * Maps Calendar.DAY_OF_WEEK (Sunday = 1 ... Saturday = 7) to the numbering of a package's
     * possible_start_days: Sunday = 0 ... Saturday = 6.
     */
    public static int getDayOfTheWeekByIndex(int calendarDayOfWeek) {
        return calendarDayOfWeek - 1;
    }

    /**
     * Time from the check-in to now. The check-in is a server date-time ("yyyy-MM-dd HH:mm:ss") in
     * local time. Empty or unparsable text gives Duration.ZERO.
     */
    public static Duration getTimePassedSinceStarted(String checkIn) {
        if (checkIn == null || checkIn.isEmpty()) {
            return Duration.ZERO;
        }
        Date start = formatDateTimeToDateObject(checkIn);
        if (start == null) {
            return Duration.ZERO;
        }
        return new Duration(start.getTime(), System.currentTimeMillis());
    }
}
