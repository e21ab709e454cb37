/*
 * Formats the current time, a millisecond duration and a day, and parses an h:m:s.fff duration
 * back to milliseconds. It also offers two independent call throttles, each with its own static
 * timestamp, so an accepted call on one does not block the other.
 */
package com.solvifen.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static long lastCallTimeA = 0;
    private static long lastCallTimeB = 0;

    public static String getCurrentDateTime() {
        return getCurrentDateTimeWithFormat("yyyy-MM-dd  HH:mm:ss");
    }

    public static String getCurrentDateTimeWithFormat(String format) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Milliseconds become HH:MM:SS with at least two hour digits: 3,725,000 gives time 3725,
     * minute 62 and hour 1, then minute wraps to 2, giving "01:02:05". Minutes wrap only when hour
     * is above 0, the only case where they can pass 59.
     */
    public static String formatDurationHms(long duration) {
        int time = (int) (duration / 1000);
        int second = time % 60;
        int minute = time / 60;
        int hour = minute / 60;
        StringBuilder dateTime = new StringBuilder();
        if (hour >= 0 && hour < 10) {
            dateTime.append("0").append(hour).append(":");
        } else {
            dateTime.append(hour).append(":");
        }
        if (hour > 0) {
            minute = minute % 60;
        }
        if (minute < 10 && minute >= 0) {
            dateTime.append("0").append(minute).append(":");
        } else {
            dateTime.append(minute).append(":");
        }
        if (second < 10 && second >= 0) {
            dateTime.append("0").append(second);
        } else {
            dateTime.append(second);
        }
        return dateTime.toString();
    }

    public static boolean isWithinIntervalB(long times) {
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - lastCallTimeB;
        // True when the last accepted call was under times ms ago. A call in the same millisecond,
        // or after the clock moved back, is accepted instead and restarts the window.
        if (0 < duration && duration < times) {
            return true;
        }
        lastCallTimeB = nowTime;
        return false;
    }

    public static boolean isWithinIntervalA(long times) {
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - lastCallTimeA;
        if (0 < duration && duration < times) {
            return true;
        }
        lastCallTimeA = nowTime;
        return false;
    }

    /**
     * @return yyyy-MM-dd
     */
    public static String formatDateOnly(long millisec) {
        Date date = new Date(millisec);
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * "3:12:18.432" gives 3·3600000 + 12·60000 + 18·1000 + 432 = 11,538,432; the digits after the
     * dot are added as milliseconds as written. A missing part or a non-number is logged, and the
     * result stays 0.
     */
    public static long parseDurationMillis(String time) {//3:12:18.432
        long ret = 0;
        if (time == null || time.equals("")) {
            return ret;
        }
        try {
            String[] sp = time.split(":");
            String[] ep = sp[2].split("\\.");
            long hour = Long.valueOf(sp[0]);
            long minute = Long.valueOf(sp[1]);
            long second = Long.valueOf(ep[0]);
            long micro = Long.valueOf(ep[1]);
            ret = hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000 + micro;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
