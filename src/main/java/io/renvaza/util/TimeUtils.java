/*
 * Time helpers on epoch milliseconds: ISO-8601 conversion in UTC, rounding down or up to multiples
 * of a fixed interval, and month boundaries looked up in MONTHS, a table of month starts built
 * once at class load.
 */
package io.renvaza.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    public static final long SECOND = 1000;
    public static final long MINUTE = 60 * SECOND;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;
    public static final long WEEK = 7 * DAY;

    /**
     * Created before the static block below, which fills it with 1200 month starts in the JVM's
     * default time zone.
     */
    public static final SortedLongSet MONTHS = new SortedLongSet();

    public static long parseISO8601(String text) throws ParseException {
        // Each call makes a new formatter because SimpleDateFormat is not thread-safe; the pattern
        // needs milliseconds and an offset, and UTC output shows the offset as Z.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.parse(text).getTime();
    }

    public static String formatISO8601(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(time));
    }

    public static long lastTimeout(long interval) {
        return lastTimeout(System.currentTimeMillis(), interval);
    }

    public static long lastTimeout(long time, long interval) {
        // Rounds down to a multiple of interval counted from the epoch; for example, time 125000
        // with interval 60000 gives 120000. Integer division makes negative times round toward
        // zero.
        return time / interval * interval;
    }

    public static long nextTimeout(long interval) {
        return nextTimeout(System.currentTimeMillis(), interval);
    }

    public static long nextTimeout(long time, long interval) {
        // Always moves forward one interval: 125000 and 120000 both give 180000 for interval
        // 60000.
        return time / interval * interval + interval;
    }

    public static long calcNextTimeout(long time, long interval) {
        return time / interval * interval + interval;
    }

    public static long calcSecInMillis(int offset) {
        // Takes the current whole second, shifts it by offset seconds and converts it to
        // milliseconds.
        return (System.currentTimeMillis() / SECOND + offset) * SECOND;
    }

    static {
        Calendar calendar = Calendar.getInstance();

        // The day is set to 1 before year and month, so changing the month from a day such as the
        // 31st cannot spill into the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        for (int year = 2020; year < 2120; year++) {
            for (int month = 0; month < 12; month++) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                MONTHS.add(calendar.getTime().getTime());
            }
        }
    }

    /**
     * A negative indexOf is read as -(insertion point) - 1, so the entry before that point is the
     * start of the month containing time; a time before the first entry throws.
     */
    public static long month(long time) {
        int index = MONTHS.indexOf(time);
        if (index >= 0) {
            return time;
        }
        index = -(index + 1);
        if (index > 0) {
            return MONTHS.get(index - 1);
        }
        throw new IllegalStateException();
    }

    /**
     * An exact month start yields the following month's start; any other time yields the entry at
     * its insertion point.
     */
    public static long nextMonth(long time) {
        int index = MONTHS.indexOf(time);
        if (index >= 0) {
            return MONTHS.get(index + 1);
        }
        index = -(index + 1);
        return MONTHS.get(index);
    }

    public static long day(long time) {
        // Day boundaries here are UTC multiples of DAY, unlike MONTHS, which uses local time.
        return lastTimeout(time, DAY);
    }

    public static long hour(long time) {
        return lastTimeout(time, HOUR);
    }

    public static long minute(long time) {
        return lastTimeout(time, MINUTE);
    }

    public static long second(long time) {
        return lastTimeout(time, SECOND);
    }

    public static long nextDay(long time) {
        return nextTimeout(time, DAY);
    }

    public static long nextHour(long time) {
        return nextTimeout(time, HOUR);
    }

    public static long nextMinute(long time) {
        return nextTimeout(time, MINUTE);
    }

    public static long nextSecond(long time) {
        return nextTimeout(time, SECOND);
    }

    public static long curSecond() {
        return calcSecInMillis(0);
    }

    public static long nextSecond() {
        return calcSecInMillis(1);
    }
}
