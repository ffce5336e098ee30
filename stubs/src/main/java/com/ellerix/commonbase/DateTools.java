// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateTools {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String getFormat(Date date) {
        return getFormat(PATTERN, date);
    }

    /** Milliseconds since the epoch as "yyyy-MM-dd HH:mm:ss". */
    public static String getFormat(long millis) {
        return getFormat(new Date(millis));
    }

    public static String getFormat(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; null when the text does not match. */
    public static Date getParse(String s) {
        try {
            return new SimpleDateFormat(PATTERN).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String Date() {
        return getFormat(new Date());
    }

    /** Seconds since the epoch. */
    public static Long unixTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /** Calendar days from d1 to d2 (negative when d2 is earlier). */
    public static int differentDays(Date d1, Date d2) {
        return (int) (java.time.temporal.ChronoUnit.DAYS.between(toDay(d1), toDay(d2)));
    }

    private static java.time.LocalDate toDay(Date d) {
        return d.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    /** True when the periods [start1, end1] and [start2, end2] overlap. */
    public static boolean judge(Date start1, Date end1, Date start2, Date end2) {
        return !start1.after(end2) && !start2.after(end1);
    }

    /** A duration in seconds as "x天x小时x分x秒", leaving out leading zero units. */
    public static String secondTotime(int seconds) {
        long d = TimeUnit.SECONDS.toDays(seconds), h = seconds / 3600 % 24, m = seconds / 60 % 60, s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append("天");
        if (d > 0 || h > 0) sb.append(h).append("小时");
        if (d > 0 || h > 0 || m > 0) sb.append(m).append("分");
        return sb.append(s).append("秒").toString();
    }
}
